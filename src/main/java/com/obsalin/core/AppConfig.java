/*
 * Holds the app's global settings as static fields, plus startup helpers used by activities and
 * services. Init is called with the launch activity. It builds filedir on external storage, shows
 * a cached launch.jpg, hides it after three seconds and then starts LaunchService to refresh that
 * image. The other methods read package, device and display data, map local URLs to bundled
 * assets, ask updateurl for a newer version and build Baidu location options.
 */
package com.obsalin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.obsalin.R;
import com.obsalin.Service.LaunchService;
import com.obsalin.net.FileDownHelper;
import com.obsalin.net.HttpConnctionHelper;
import com.obsalin.net.NetHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//应用程序配置信息
public class AppConfig {

    //应用服务器
    public static String apphost=null;
    //接口服务器
    public static String apihost=null;
    //文件上传服务器
    public static String upfilehost=null;
    //更新通知地址
    public static String updateurl=null;
    //应用安全码，用于接口签名
    public static String prikey="PRIKEY_PLACEHOLDER";

    /**
     * Read by WeiXinBroadcast when registering with the WeChat SDK.
     */
    public static String weixinappid=null;
    public static String weixinmchid=null;
    public static String weixinprikey="";
    public static String weixinappsecret="";
    public static String weixinpaynotifyurl="";
    //微信统一下单地址
    public static String weixinorderurl="https://api.mch.weixin.qq.com/pay/unifiedorder";

    public static String qqappid=null;
    public static String qqappkey="";

    //扩展参数

    public static String errorurl=null;

    //启动页面变量
    public static final boolean Full_Screen_Status = true;

    /**
     * Set by Init to the external storage root plus the package name and a trailing slash;
     * launch.jpg is looked up under it.
     */
    public static String filedir=null;

    /**
     * Sent by SmsReceiver as Message.what to JsAdapterHelper.adapterhandler.
     */
    public static final int Sms_Receiver = 90;

    public static final int Gallery_Select = 5;
    public static final int Gallery_Select_Cut = 3;
    public static final int Gallery_Select_Cut_Upload = 14;
    public static final int Gallery_Select_Upload= 10;
    public static final int Take_Photos = 7;
    public static final int Take_Photos_Upload = 11;
    public static final int Take_Photos_Cut = 9;
    public static final int Take_Photos_Cut_Upload= 12;
    public static final int Photo_Cut = 8;
    public static final int Photo_Cut_Upload = 13;

    public static final int Map_Select_Point=40;
    public static final int Map_Marker_Point=41;

    public static final int UpLoad_File_Complete = 4;

    public static final int Music_Ready = 30;
    public static final int Music_Play_End = 31;
    public static final int Music_Load_Length=32;

    public static final int Video_Play_End = 17;
    public static final int Video_Record_Error=18;
    public static final int Video_Record_Complete=19;

    public static final int WeiXin_Normal=20;//普通微信调用
    public static final int WeiXin_Pay=21;//微信支付回调
    public static final int WeiXin_Order=22;//微信支付接口返回
    public static final int WeiXin_Login=23;//微信登陆


    public static void Init(final Activity activity) {
        try {
            // Example: for package name p, filedir is the storage root followed by /p/.
            filedir= Environment.getExternalStorageDirectory()+"/"+activity.getPackageName()+"/";

            //创建本地文件夹
            File file=new File(filedir);
            if(!file.exists())
            {
                // mkdir creates only the last directory level, so the storage root must already
                // exist.
                file.mkdir();
            }

            final ImageView imageView = activity.findViewById(R.id.launchimage);

            final Timer timer=new Timer();
            // Built on the thread that calls Init, so handleMessage hides the image on that thread
            // rather than on the Timer or worker thread.
            final Handler launcherhandler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    imageView.setVisibility(View.GONE);
                }
            };

            //开启延时任务
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task makes the timer fire once and lets its thread
                    // end.
                    timer.cancel();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The view is hidden first, then LaunchService runs, so a newly
                            // downloaded image shows only on a later Init.
                            launcherhandler.sendMessage(new Message());
                            activity.startService(new Intent(activity, LaunchService.class));
                        }
                    }).start();
                }
            }, 3000);

            File file2 = new File(filedir+"launch.jpg");
            // This runs right away, before the three second delay; without a cached file the
            // layout's own image stays.
            if (file2.exists()){
                imageView.setImageURI(Uri.fromFile(file2));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /***
     *显示Toast消息框
     * @param activity
     * @param CodeMsg
     */
    public static void Toast(Activity activity, String CodeMsg) {
        Toast.makeText(activity, CodeMsg, Toast.LENGTH_LONG).show();
    }

    public static String GetImEi(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without
        // it.
        return tm.getDeviceId();
    }

    public static DisplayMetrics displayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        return dm;
    }

    /** URL地址配置 */
    public static String UrlConfig(String url) {

        // Every occurrence of the localhost prefix is swapped for the asset prefix, so a path such
        // as /index.html after it is kept and now loads from the APK's assets folder.
        url=url.replace("http://localhost", "file:///android_asset");

        return  url;
    }

    public static HashMap<String,String> GetVersion(Activity activity){
        HashMap<String,String> map =new HashMap<String, String>();

        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);

            // versionCode is turned into text; on NameNotFoundException below, code and name
            // become "0" and pagename is left out.
            map.put("code",packageInfo.versionCode+"");
            map.put("name", packageInfo.versionName);
            map.put("pagename",packageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            map.put("code","0");
            map.put("name","0");
        }

        return map;
    }

    public static void UpdateVersion(final Activity activity){
        // Passes a null JsAdapterHelper on to FileDownHelper.AutoUpdate.
        UpdateVersion(activity, null);
    }

    /***
     * 更新软件
     * @param activity
     */
    public static void UpdateVersion(final Activity activity, final JsAdapterHelper jsAdapterHelper) {
        // With no network nothing is requested and nothing happens.
        if(!NetHelper.isNetworkConnected(activity, null))
            return;

        // Example: versionCode 15 requests updateurl followed by ?version=15. The Handler is bound
        // to the calling thread, and only a what of 2 carries the body to AutoUpdate.
        final HttpConnctionHelper connction = new HttpConnctionHelper(updateurl + "?version=" + GetVersion(activity).get("code"), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==2){
                    PrintMessage.Print("receivedata",msg.getData().getString("receivedata"));
                    new FileDownHelper(activity).AutoUpdate(msg.getData().getString("receivedata"), jsAdapterHelper);
                }
            }
        });

        new Thread() {
            public void run() {
                connction.getbody();
            }
        }.start();
    }

    /***
     * 百度定位参数
     */
    public static LocationClientOption locationClientOption(JSONObject jsondict){
        LocationClientOption locationClientOption = new LocationClientOption();
        try {
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//定位模式：高精度
            locationClientOption.setCoorType("bd09ll");//百度定位的坐标体系
            // Without a time key the scan span is 0. A time that is not numeric makes getInt
            // throw, so the settings below it are skipped and a partly set option is returned.
            locationClientOption.setScanSpan(jsondict.has("time")?jsondict.getInt("time"): 0);
            locationClientOption.setIsNeedAddress(true);//定位结果中包含地址名称
            locationClientOption.setOpenGps(true); //开启GPS
            locationClientOption.setLocationNotify(true);
            locationClientOption.setIsNeedLocationDescribe(true);
            locationClientOption.setIgnoreKillProcess(false);
            locationClientOption.setEnableSimulateGps(false);//不使用模拟GPS
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return locationClientOption;
    }

}
