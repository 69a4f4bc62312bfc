/*
 * Hosts one page in a WebView wired to JsAdapterHelper and WebViewConfig, loading the url from the
 * json intent extra. While resumed it makes its adapter's handler the shared
 * JsAdapterHelper.adapterhandler. It forwards activity results to the adapter and the Tencent SDK,
 * and lets the adapter decide about the back key.
 */
package com.obsalin.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obsalin.R;
import com.tencent.tauth.Tencent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ObsalinWebView extends Activity {

    private WebView webView;

    private JsAdapterHelper jsAdapterHelper;


    /**
     * Set at creation and on each menu key, so a volume-up within three seconds of either reloads
     * the page.
     */
    Date exitDate =new Date();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_obsalin_web_view);

        webView = findViewById(R.id.obsalinWebView);
        jsAdapterHelper = new JsAdapterHelper(ObsalinWebView.this, webView);
        new WebViewConfig(ObsalinWebView.this, webView, jsAdapterHelper);

        try {
            // Bad JSON or a missing url field throws JSONException, which is only printed, so no
            // page loads.
            JSONObject jsondict=new JSONObject(getIntent().getStringExtra("json"));
            if(jsondict.has("loading")){
                jsAdapterHelper.jsondict.put("action","").put("style",true);
                jsAdapterHelper.Progress();
            }

            webView.loadUrl(AppConfig.UrlConfig(jsondict.getString("url")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reassigned on every resume so the static target follows whichever activity of this type
        // is in front.
        JsAdapterHelper.adapterhandler = jsAdapterHelper.handler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PrintMessage.Print("onKeyDown", keyCode + "");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A false answer from the adapter consumes the key; true lets the default handling
                // close the activity.
                if(!jsAdapterHelper.onBackKeyDown(keyCode,event,null))
                    return true;
                break;

            case KeyEvent.KEYCODE_MENU:
                exitDate =new Date();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if((new Date().getTime()-exitDate.getTime())<3000) {
                    webView.reload();
                    return true;
                }
                break;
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
