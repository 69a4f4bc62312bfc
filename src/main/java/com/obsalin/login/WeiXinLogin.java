/*
 * Starts a WeChat login request. login() calls WeiXinCreate, which builds the WeChat API handle
 * for the activity and registers AppConfig.weixinappid with it. Only when that returns true does
 * login() send a SendAuth request with scope "snsapi_userinfo". A missing app id or an uninstalled
 * WeChat app instead puts a message into the adapter's jsondict and calls Alert.
 */
package com.obsalin.login;

import android.app.Activity;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.PrintMessage;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinLogin {


    Activity activity;
    JsAdapterHelper jsAdapter;
    /**
     * Null until WeiXinCreate runs, and replaced by a new handle on every login() call.
     */
    public IWXAPI iwxapi;

    public WeiXinLogin(Activity activity,JsAdapterHelper jsAdapter){
        this.activity = activity;
        this.jsAdapter = jsAdapter;
    }

    /**
     * Returns true after the app id is registered. Returns false when the app id is null, WeChat is
     * not installed or any exception is thrown.
     */
    private boolean WeiXinCreate(){
        boolean success = false;
        try {
            if (AppConfig.weixinappid != null) {
                // The second argument is null, so the app id is bound only by the later
                // registerApp call.
                iwxapi = WXAPIFactory.createWXAPI(activity, null);
                // The alert stops login before registerApp.
                if (!iwxapi.isWXAppInstalled()) {
                    this.jsAdapter.jsondict.put("message", "");
                    this.jsAdapter.Alert();
                    return success;
                }
                iwxapi.registerApp(AppConfig.weixinappid);
            } else {
                // Each alert path writes "message" into the shared jsondict before Alert(), so
                // Alert reads whatever message was put last.
                this.jsAdapter.jsondict.put("message", "未配置微信应用ID");
                this.jsAdapter.Alert();
                return success;
            }
            success = true;
        }catch (Exception e){}
        return success;
    }


    public void login() {
        if (this.WeiXinCreate()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The boolean from sendReq is only logged. login() does nothing else with it, and the
            // auth result is not handled in this class.
            PrintMessage.Print("iwxapi.sendReq(req)",""+iwxapi.sendReq(req));
        }
    }

}
