package com.obsalin.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obsalin.net.NetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class WebViewConfig {

    WebView webView;
    Activity activity;

    /**
     * Time of the most recent tap release, shared by the touch, long-click and key listeners. It
     * starts at construction time, so the volume-key shortcuts also work within 3 s of creating
     * this object, before any tap.
     */
    Date exitDate = new Date();
    /**
     * Count of tap releases that each came within 1 s of the previous one. It goes back to 0 after
     * a slower tap and again once developer mode is reached.
     */
    int touchcount = 0;
    /**
     * Set by the sixth quick tap and cleared by the next tap that comes more than 1 s after the
     * one before it. Only the long-click shortcut reads it.
     */
    boolean developer = false;

    /**
     * All settings and listeners are installed here. jsAdapter may be null, in which case progress
     * and page-finished events are simply not forwarded.
     */
    public WebViewConfig(Activity activity, WebView webView, JsAdapterHelper jsAdapter) {

        this.activity = activity;
        this.webView = webView;


        WebSettings set = webView.getSettings();
        //设置支持javascript
        set.setJavaScriptEnabled(true);
        // DOM storage and the database API are on, so pages can keep localStorage and Web SQL data
        // between loads.
        set.setDomStorageEnabled(true);
        set.setDatabaseEnabled(true);

        set.setAllowUniversalAccessFromFileURLs(false);
        set.setAllowFileAccessFromFileURLs(false);

        // getDir creates the private directory if it is missing, and its path holds the
        // geolocation permission data used once setGeolocationEnabled is on.
        String dir = activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        set.setGeolocationDatabasePath(dir);

        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        set.setJavaScriptCanOpenWindowsAutomatically(true);


        //容许使用contentprovider 之类的对文件存取操作
        set.setAllowFileAccess(true);

        set.setNeedInitialFocus(true);

        set.setGeolocationEnabled(true);

        //页面加载完成前先不从网络加载图片
        set.setBlockNetworkImage(true);
        // Images are still loaded automatically; only their network fetches are held back until
        // onPageFinished lifts the block.
        set.setLoadsImagesAutomatically(true);


        // 支持缩放
        set.setSupportZoom(true);
        //设置是否扩大视图（一些网页设计要求）
        set.setUseWideViewPort(true);
        //设置是否要扩大页面内容已适应手机屏幕的大小
        set.setLoadWithOverviewMode(true);

        // 不显示缩放工具
        set.setBuiltInZoomControls(false);


        // Focus is requested so that the key listener below receives the volume keys while the
        // page is shown.
        webView.requestFocusFromTouch();
        webView.requestFocus();

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // A scale of 100 means 100 percent, so the first layout is not zoomed.
        webView.setInitialScale(100);
        webView.clearHistory();


        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Opens the bundled sample page only when developer mode is on and the last tap
                // ended less than 3 s ago. Returning true reports every long press as handled.
                if (developer && new Date().getTime() - exitDate.getTime() < 3000) {
                    webView.loadUrl(AppConfig.UrlConfig("file:///android_asset/sample/index.html"));
                }
                return true;
            }
        });

        // 连续快速点击超过5次后进入开发者模式
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        // A gap of more than 1 s since the previous release restarts the count and
                        // leaves developer mode. Example: releases at 0, 0.4, 0.8, 1.2, 1.6 and
                        // 2.0 s give counts 1 to 6, and the sixth sets developer mode and resets
                        // the count.
                        if (new Date().getTime() - exitDate.getTime() > 1000) {
                            touchcount = 0;
                            developer = false;
                        }
                        // The time is recorded before counting, so this tap becomes the reference
                        // for the next tap and for the long-click and volume-key windows.
                        exitDate = new Date();

                        touchcount++;
                        if (touchcount > 5) {
                            touchcount = 0;
                            developer = true;
                        }
                        break;
                }
                // Returning false leaves the event to the WebView, so taps still reach the page.
                return false;
            }
        });


        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The volume keys act as shortcuts only within 3 s of the last tap. Otherwise
                // false is returned and the key goes on to its normal volume handling.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (new Date().getTime() - exitDate.getTime() < 3000) {
                            webView.reload();
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (new Date().getTime() - exitDate.getTime() < 3000) {
                            // Loads the app's home address, AppConfig.apphost, passed through
                            // AppConfig.UrlConfig like every other navigation.
                            webView.loadUrl(AppConfig.UrlConfig(AppConfig.apphost));
                            return true;
                        }
                        return false;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                PrintMessage.Print("url", url);
                // mailto:, geo: and tel: links go to whichever app handles ACTION_VIEW for them,
                // and every other URL is loaded here through AppConfig.UrlConfig. Returning true
                // in both cases stops the WebView from loading the original URL itself.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } else {
                    webView.loadUrl(AppConfig.UrlConfig(url));
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Defers to the default handling, which cancels the load on a certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Network images, blocked in the settings above, are allowed once the page has
                // finished; after that the adapter is given the final URL.
                webView.getSettings().setBlockNetworkImage(false);
                if (jsAdapter != null) {
                    jsAdapter.WebPageFinished(url);
                }
            }

            // http://localhost 开头的请求从本地文件夹AppConfig.filedir读取
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Applies only when AppConfig.filedir is set. The localhost prefix is stripped and
                // the rest of the URL is used as an absolute file path.
                if (url.startsWith("http://localhost") && AppConfig.filedir != null) {
                    try {
                        // Drops the query string so that it ends up in neither the suffix nor the
                        // file name.
                        url = url.split("\\?")[0];

                        String suffix = url.substring(url.lastIndexOf(".") + 1);
                        String mimeType = "text/html";
                        switch (suffix) {
                            case "js":
                                mimeType = "application/x-javascript";
                                break;
                            case "css":
                                mimeType = "text/css";
                                break;

                            case "mp3":
                                mimeType = "audio/mp3";
                                break;
                            case "mp4":
                                mimeType = "video/mp4";
                                break;


                            case "jpg":
                            case "png":
                                mimeType = "image/" + suffix;
                                break;
                        }
                        File file = new File(url.replace("http://localhost", ""));
                        // The canonical path must start with the canonical filedir plus a
                        // separator. Paths whose .. segments or links resolve outside that
                        // directory, and filedir itself, fall through to normal loading.
                        if (file.getCanonicalPath().startsWith(new File(AppConfig.filedir).getCanonicalPath() + File.separator))
                            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
                    } catch (IOException e) {
                        // A missing or unreadable file also ends up here, and the request then
                        // falls through to the default handling below.
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            // The default implementation of this overload forwards to the String overload above
            // with the request URL, so the localhost mapping still applies when this one is
            // called.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (jsAdapter != null) {
                    // Forwards the load progress, which runs from 0 to 100, to the adapter on
                    // every change.
                    jsAdapter.WebProgressChanged(newProgress);
                }
            }

            // 处理javascript中的alert
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog cannot be cancelled, so the only way out is the button, which always
                // confirms the JsResult the page is waiting on.
                builder.setCancelable(false);

                builder.setMessage(message)
                        .setNeutralButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                        dialog.dismiss();
                                    }
                                }).show();
                // Returning true tells the WebView that the dialog is handled here rather than by
                // its own alert UI.
                return true;
            }

            // 处理javascript中的confirm
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Dismissing with back or by touching outside counts as cancel, so
                            // script waiting in confirm() still gets false.
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).show();
                return true;
            }


            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only logs the request; the default implementation then denies it.
                PrintMessage.Print("PermissionRequest", request.toString());
                super.onPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                PrintMessage.Print("PermissionRequest", request.toString());
                super.onPermissionRequestCanceled(request);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The default prompt handling does nothing, so the dialog below decides. retain is
                // false, so the answer is not remembered and the origin is asked again next time.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                new AlertDialog.Builder(activity).setCancelable(false).setMessage(origin + " 请求获取您的位置")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).show();
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // This is the older message, line and source overload. When JsAdapterHelper.debug
                // is set, each console message is shown in a long toast.
                super.onConsoleMessage(message, lineNumber, sourceID);
                if (JsAdapterHelper.debug)
                    Toast.makeText(activity, "error:" + message + ",line:" + lineNumber + ",source:" + sourceID, Toast
                            .LENGTH_LONG).show();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A non-null callback is told at once that the custom view is hidden, so
                // full-screen requests end immediately and the view is never shown.
                if (callback != null) {
                    callback.onCustomViewHidden();
                } else {
                    super.onShowCustomView(view, callback);
                }
            }

        });
    }


    /**
     * Same setup without a JsAdapterHelper, so progress and page-finished events are dropped.
     */
    public WebViewConfig(Activity activity, WebView webView) {
        this(activity, webView, null);
    }

    /**
     * Makes the WebView fill its parent with top and bottom margins in pixels. Because it is
     * anchored to both parent edges, its height shrinks by top plus bottom. The parent must be a
     * RelativeLayout for these rules to apply. Returns this for chaining after the constructor.
     */
    public WebViewConfig setMargin(int top, int bottom) {
        RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relp.topMargin = top;
        relp.bottomMargin = bottom;
        relp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webView.setLayoutParams(relp);
        return this;
    }

    public String getCookie(String key) {
        CookieManager cookieManager = CookieManager.getInstance();
        // When offline, when the current page has no cookies, or when the key is absent, the
        // result is the empty string.
        if (NetHelper.isNetworkConnected(activity)) {
            String CookieStr = cookieManager.getCookie(webView.getUrl());
            if (CookieStr != null) {
                String[] cookies = CookieStr.split(";");
                for (int i = 0, len = cookies.length; i < len; i++) {
                    // Each pair is trimmed and must begin with exactly key=. Example: with "a=1;
                    // token=xyz" and key "token", the second pair matches and "xyz" is returned,
                    // while key "tok" matches nothing.
                    if (cookies[i].trim().indexOf(key + "=") == 0) {
                        return cookies[i].trim().substring(key.length() + 1);
                    }
                }
            }
        }
        return "";
    }


}
