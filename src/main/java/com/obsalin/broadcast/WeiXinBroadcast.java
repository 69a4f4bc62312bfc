/*
 * Registers this app with the WeChat SDK under AppConfig.weixinappid each time the broadcast
 * arrives, keeping no state.
 */
package com.obsalin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsalin.core.AppConfig;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WXAPIFactory.createWXAPI(context, null).registerApp(AppConfig.weixinappid);
    }
}
