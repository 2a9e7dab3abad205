/*
 * Stand-in for the WeChat SDK's WXAPIFactory (sign-in and billing service, not served by any
 * registry). The API it makes behaves as on a device without WeChat: nothing registers, WeChat is
 * not installed, and no request is ever sent, so no sign-in or payment can succeed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
