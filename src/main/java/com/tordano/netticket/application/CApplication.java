/*
 * Sets up process-wide state when the Android application starts: it registers the WX API, calls
 * AppUtils.setCode, records itself as the shared instance and creates one Volley request queue.
 * The queue and the WX API are static fields, so any class can reach them without a context.
 * getImageLoader builds its loader on top of that queue, so it must not be called before onCreate
 * has set requestQueue.
 */
package com.tordano.netticket.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.utils.LruBitmapCache;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class CApplication extends Application {
    public static IWXAPI wxApi;

    private ImageLoader imageLoader;
    private static CApplication instance;

    public static String lineJson;

    public static RequestQueue requestQueue;

    public void registerWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "", true);
        wxApi.registerApp("");
    }


    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Created once on first use and reused afterwards; the LruBitmapCache gives all image
            // requests one shared bitmap cache.
            imageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
        }
        return this.imageLoader;
    }


    public static CApplication getInstance() {
        if (instance != null) {
            return instance;
        }
        return new CApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerWxApi();
        AppUtils.setCode(this, null);
        // Stored before the request queue is built, so getInstance can return this object from
        // here on.
        instance = this;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

}
