/*
 * Stand-in for the WeChat SDK's IWXAPI (sign-in and billing service, not served by any registry).
 * Only the members the app calls. See WXAPIFactory for the behaviour.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
