/*
 * Holds one WeChat API client, made by init and registered for the app id; getInstance returns
 * null until init runs. login sends a SendAuth request for the snsapi_userinfo scope.
 */
package com.velvelix.zhuo.das.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Starts WeChat's sign-in (SendAuth) for the configured app id; WeChat answers the listener. */
public final class WechatLoginHelper {
    private static WechatLoginHelper instance;
    private final IWXAPI api;

    public interface LoginListener {
        void onSuccess(String code);

        void onError();

        void onCancel();
    }

    private WechatLoginHelper(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        // The application context keeps the static instance from holding an activity.
        instance = new WechatLoginHelper(context.getApplicationContext(), appId);
    }

    public static WechatLoginHelper getInstance() {
        return instance;
    }

    public void login(LoginListener listener) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // When WeChat does not accept the request, the listener hears onError at once; this class
        // calls no other listener method.
        if (!api.sendReq(req)) {
            listener.onError();
        }
    }
}
