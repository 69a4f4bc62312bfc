/*
 * Relays any received broadcast as an empty Message, with what set to AppConfig.Sms_Receiver, to
 * the static handler that ObsalinWebView.onResume last installed.
 */
package com.obsalin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("SmsReceiver",intent.getAction());

        Message msg=new Message();
        msg.what= AppConfig.Sms_Receiver;

        JsAdapterHelper.adapterhandler.sendMessage(msg);
    }
}
