/*
 * Hosts the app's main WebView. onCreate copies the host addresses, the weixin and qq ids and the
 * debug flag from resources into static AppConfig and JsAdapterHelper fields. It then builds the
 * page bridge and the WebView settings, loads the start page and checks for an update. The
 * bridge's handler is reclaimed on every resume, and back keys and activity results go through the
 * bridge first.
 */
package com.obsalin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.WebViewConfig;
import com.tencent.tauth.Tencent;

//启动页：启动图、设置、桥接与首页
public class MainActivity extends Activity {

    private WebView webView;

    private JsAdapterHelper jsAdapterHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the full-screen branch
        // comes first.
        if (AppConfig.Full_Screen_Status) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);

        // The static config is filled before AppConfig.Init, the bridge and the first loadUrl,
        // because those read it.
        Resources res = getResources();
        AppConfig.apphost = res.getString(R.string.apphost);
        AppConfig.apihost = res.getString(R.string.apihost);
        AppConfig.upfilehost = res.getString(R.string.upfilehost);
        AppConfig.updateurl = res.getString(R.string.updateurl);
        AppConfig.weixinappid = res.getString(R.string.weixinappid);
        AppConfig.weixinmchid = res.getString(R.string.weixinmchid);
        AppConfig.weixinorderurl = res.getString(R.string.weixinorderurl);
        AppConfig.qqappid = res.getString(R.string.qqappid);
        JsAdapterHelper.debug = res.getBoolean(R.bool.debug);

        AppConfig.Init(this);

        webView = findViewById(R.id.webView);
        jsAdapterHelper = new JsAdapterHelper(this, webView);
        new WebViewConfig(this, webView, jsAdapterHelper);
        webView.loadUrl(AppConfig.UrlConfig(AppConfig.apphost));

        AppConfig.UpdateVersion(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page opened later puts its own handler into this static field in its constructor.
        // Restoring it here sends native callbacks back to this page once it is in front again.
        JsAdapterHelper.adapterhandler = jsAdapterHelper.handler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The bridge returns false when it has handled the key (a history step back or the exit
        // tip), so the event is consumed here. Otherwise super gets the key and the activity
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && !jsAdapterHelper.onBackKeyDown(keyCode, event, "再按一次退出程序")) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        jsAdapterHelper.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
