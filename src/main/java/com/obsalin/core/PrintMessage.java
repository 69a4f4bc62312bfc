/*
 * Writes debug text to the verbose log, including a one-line summary of a location fix.
 */
package com.obsalin.core;

import android.util.Log;

import com.baidu.location.BDLocation;

//调试信息输出
public class PrintMessage {

    public static void Print(String key, String value) {
        // String.valueOf turns a null value into "null" before it reaches Log.
        Log.v(key, String.valueOf(value));
    }

    /** 打印定位结果 */
    public static void LocationMessage(BDLocation location) {
        Print("LocationMessage", "type:" + location.getLocType() + ",latitude:" + location.getLatitude()
                + ",longitude:" + location.getLongitude() + ",city:" + location.getCity()
                + ",citycode:" + location.getCityCode());
    }
}
