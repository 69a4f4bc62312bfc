/*
 * Bridges page scripts to native features. adapter parses a JSON request and stores it in
 * jsondict, answers database requests at once and runs every other named feature on the UI thread.
 * Results return through a main-looper Handler whose messages become JsAdapterCallBack calls in
 * the page. Dialog, progress and back-key helpers read their options from the same stored request.
 */
package com.obsalin.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.obsalin.database.DataBase;
import com.obsalin.login.WeiXinLogin;
import com.obsalin.map.MapMarkerPoint;
import com.obsalin.map.MapSelectPoint;
import com.obsalin.media.MusicPlay;
import com.obsalin.media.RecordVideoActivity;
import com.obsalin.pay.WeiXinPay;
import com.obsalin.share.ShareFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面与原生功能的桥：页面以 JsAdapter.adapter(json) 调用，结果以 JsAdapterCallBack(what, data) 返回页面。
 */
public class JsAdapterHelper {

    //前台页面的handler：创建时设置，MainActivity、ObsalinWebView 在 onResume 时交回
    public static Handler adapterhandler;
    public static boolean debug = false;

    //本页面的handler
    public Handler handler;

    //当前处理的请求
    public JSONObject jsondict = new JSONObject();

    Activity activity;
    WebView webView;
    MusicPlay musicPlay;
    ProgressDialog progressDialog;
    long backDate = 0;

    public JsAdapterHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.addJavascriptInterface(this, "JsAdapter");
        // The handler is bound to the main looper, so messages sent from worker threads become
        // page callbacks on the UI thread, where loadUrl must run. Creating a helper also makes it
        // the static target.
        adapterhandler = handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CallBack(msg.what, msg.getData(), msg.arg1);
            }
        };
    }

    @JavascriptInterface
    public String adapter(String json) {
        try {
            jsondict = new JSONObject(json);
            final String name = jsondict.getString("adapter");
            if (name.equals("database")) {
                return new DataBase(activity, jsondict.getString("table")).JsonAdapter(json);
            }
            // Only the name is captured here. Run and the features it starts read their other
            // options from jsondict when the runnable executes.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Run(name);
                }
            });
        } catch (JSONException e) {
            return e.getMessage();
        }
        return "";
    }

    private void Run(String name) {
        // Unknown names fall through with no effect and no callback.
        switch (name) {
            case "webview":
                activity.startActivity(JsonIntent(ObsalinWebView.class));
                break;
            case "weixinorder":
                new WeiXinPay(activity, this).makeorder();
                break;
            case "weixinpay":
                new WeiXinPay(activity, this).pay();
                break;
            case "weixinlogin":
                new WeiXinLogin(activity, this).login();
                break;
            case "share":
                new ShareFactory(activity, this);
                break;
            case "music":
                // One MusicPlay is kept per helper and reused, so later music requests update the
                // same player.
                if (musicPlay == null) {
                    musicPlay = new MusicPlay(activity);
                }
                musicPlay.update(jsondict);
                break;
            case "recordvideo":
                activity.startActivity(JsonIntent(RecordVideoActivity.class));
                break;
            case "mapselect":
                // The result returns through onActivityResult with this same request code.
                activity.startActivityForResult(JsonIntent(MapSelectPoint.class), AppConfig.Map_Select_Point);
                break;
            case "mapmarker":
                activity.startActivity(JsonIntent(MapMarkerPoint.class));
                break;
            case "update":
                AppConfig.UpdateVersion(activity, this);
                break;
        }
    }

    private Intent JsonIntent(Class<?> cls) {
        // The whole stored request goes to the new activity as the "json" extra.
        return new Intent(activity, cls).putExtra("json", jsondict.toString());
    }

    /** 回调页面 JsAdapterCallBack(what, data)，data 为 Bundle 中非空的值，arg1 不为0时一并传入 */
    public void CallBack(int what, Bundle bundle, int arg1) {
        // Each non-null Bundle value is sent as its string. E.g. what 90 with an empty Bundle and
        // arg1 0 runs javascript:JsAdapterCallBack(90,{}), while a path "/a" with arg1 3 adds
        // "path":"/a" and "arg1":3.
        JSONObject data = new JSONObject();
        try {
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value != null) {
                        data.put(key, value.toString());
                    }
                }
            }
            if (arg1 != 0) {
                data.put("arg1", arg1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:JsAdapterCallBack(" + what + "," + data + ")");
    }

    public void Alert() {
        new AlertDialog.Builder(activity).setMessage(jsondict.optString("message"))
                .setPositiveButton("确定", null).show();
    }

    /** action为close时关闭，否则显示进度框；style为true时为0-100的横向进度条 */
    public void Progress() {
        // Closing keeps the reference, so a later close or a finished page just dismisses the same
        // dialog again.
        if (jsondict.optString("action").equals("close")) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        progressDialog = new ProgressDialog(activity);
        if (jsondict.optBoolean("style")) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
        }
        progressDialog.show();
    }

    public void WebProgressChanged(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public void WebPageFinished(String url) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** 返回false表示已处理：网页后退，或提示再按一次；返回true时关闭页面 */
    public boolean onBackKeyDown(int keyCode, KeyEvent event, String tips) {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        // backDate starts at 0, so with no history the first press always shows the tip. E.g. a
        // tip at 10000 ms, then a press at 11500 ms returns true, but a press at 13000 ms shows
        // the tip again. A null tips returns true at once.
        if (tips != null && System.currentTimeMillis() - backDate > 2000) {
            backDate = System.currentTimeMillis();
            Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The map picker must finish with resultCode equal to Map_Select_Point and a non-null
        // Intent; its extras reach the page under that same what.
        if (requestCode == AppConfig.Map_Select_Point && resultCode == AppConfig.Map_Select_Point && data != null) {
            CallBack(AppConfig.Map_Select_Point, data.getExtras(), 0);
        }
    }
}
