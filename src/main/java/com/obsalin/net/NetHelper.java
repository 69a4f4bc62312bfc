/*
 * Static network helpers for Android. Connectivity checks use the ConnectivityManager system
 * service from the passed Context, and the MAC address comes from WifiManager. The IPv4 and IPv6
 * lookups walk every network interface through java.net and return the first address that matches.
 * No state is kept between calls, so the methods can be called in any order.
 */
package com.obsalin.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetHelper {
    public NetHelper(Activity activity) {
    }

    /**
     * 判断有无网络。
     *
     * @return true:有网络
     */
    public static boolean isNetworkConnected(Context context) {
        // Passes a fixed reminder with quote marks inside the text, so a missing network always
        // shows a dialog; call the two-argument form with null to check without one.
        return isNetworkConnected(context, "\"您的网络链接好像出了点问题，请打开网络！\"");
    }

    /**
     * 判断有无网络 。
     *
     * @return true:有网络 ; tips： 提醒语，为null不提示
     */
    public static boolean isNetworkConnected(Context context, String tips) {
        boolean connected = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // The result depends on isAvailable, not on an established connection; a null info,
        // meaning no active network, counts as not connected.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            connected = true;
        } else {
            if (tips != null) {
                // The dialog is built on the caller's context and shown at once, and the method
                // still returns false.
                AlertDialog requestDialog = new AlertDialog.Builder(context).setMessage(tips).create();
                requestDialog.show();
            }
        }
        return connected;
    }

    /**
     * 判断WiFi是否已连接
     */
    public static boolean isWiFiConnected(Context context) {
        ConnectivityManager cw = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network type is queried, so a device on mobile data alone returns false.
        NetworkInfo networkInfo = cw.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }


    // =======IP和MAC======= //
    public static String getIPv4() {
        try {
            for (Enumeration<NetworkInterface> en = java.net.NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Reached when no interface has a qualifying address, or when enumeration threw a
        // SocketException.
        return null;
    }

    /**
     * 获取移动设备本地Mac地址
     *
     * @return 本机mac地址
     */
    public static String getLocalMacAddress(Activity activity) {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Reads the MAC from the Wi-Fi manager's current connection info.
        return info.getMacAddress();
    }

    public static String getIPv6() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Unlike getIPv4, link-local addresses pass this test, so an fe80:: address
                    // can be the first match; only loopback ::1 is skipped.
                    if (inetAddress instanceof Inet6Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getIP", ex.toString());
        }
        return null;
    }
}
