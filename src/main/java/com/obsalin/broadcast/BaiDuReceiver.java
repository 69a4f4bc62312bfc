/*
 * Logs the action of each broadcast it receives under the tag BaiDuReceiver, with no other effect.
 */
package com.obsalin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BaiDuReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("BaiDuReceiver",intent.getAction());
    }
}
