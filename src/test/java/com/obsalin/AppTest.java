/*
 * Runs the app under Robolectric and checks behaviour seen from outside: the start page and launch
 * image, back keys, native-to-page callbacks, WebView URL handling, dialogs, cookies, the
 * secondary page window, launch-image downloads and version updates. Network cases use a local
 * HttpServer and poll with await, because the work runs on background threads.
 */
package com.obsalin;

import static com.obsalin.TestApp.adapter;
import static com.obsalin.TestApp.await;
import static com.obsalin.TestApp.callback;
import static com.obsalin.TestApp.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.Service.LaunchService;
import com.obsalin.core.AppConfig;
import com.obsalin.core.ObsalinWebView;
import com.obsalin.core.WebViewConfig;
import com.obsalin.database.LaunchConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * A back key-down event for calling onKeyDown directly.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void startLoadsHomeThenHidesLaunchImageAndStartsLaunchService() {
        MainActivity app = TestApp.start();
        assertEquals("file:///android_asset/sample/index.html", shadowOf(webView(app)).getLastLoadedUrl());
        assertTrue(app.findViewById(R.id.launchimage).isShown());
        // The launch image hides and the service starts asynchronously, so both conditions are
        // polled together.
        await(() -> app.findViewById(R.id.launchimage).getVisibility() == View.GONE
                && shadowOf(app).peekNextStartedService() != null);
        assertEquals(LaunchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backGoesBackInHistoryElseAsksOnceThenCloses() {
        MainActivity app = TestApp.start();
        shadowOf(webView(app)).setCanGoBack(true);
        // With history, the press is consumed and steps back exactly once.
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(webView(app)).getGoBackInvocations());
        shadowOf(webView(app)).setCanGoBack(false);
        // Without history, the first press only shows the exit tip and leaves the activity open.
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isFinishing());
        // This press comes within 2000 ms of the tip, so super handles it. Activity finishes on
        // the key-up, which is why both events are dispatched.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(app.isFinishing());
    }

    @Test
    public void receivedSmsReachesThePageAs90() {
        MainActivity app = TestApp.start();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // The broadcast should produce a page callback with what 90 and an empty data object.
        assertEquals("{}", callback(app, 90));
    }

    @Test
    public void webViewDialsTelLinksAndServesLocalhostFiles() throws Exception {
        MainActivity app = TestApp.start();
        WebView web = webView(app);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A tel: link is expected to open as an ACTION_VIEW intent carrying the same URI.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        File css = File.createTempFile("page", ".css", new File(AppConfig.filedir));
        Files.write(css.toPath(), "body{}".getBytes());
        // A localhost URL naming a file inside filedir is served as text/css with the file's
        // bytes, even with a ?v=1 query. A file of the same name outside filedir gets null and is
        // not served.
        WebResourceResponse response = client.shouldInterceptRequest(web, "http://localhost" + css.getPath() + "?v=1");
        assertEquals("text/css", response.getMimeType());
        assertEquals("body{}", new String(response.getData().readAllBytes()));
        File other = new File(app.getFilesDir(), "page.css");
        Files.write(other.toPath(), "body{}".getBytes());
        assertNull(client.shouldInterceptRequest(web, "http://localhost" + other.getPath()));
    }

    @Test
    public void pageLocationIsAskedConfirmCancelCancelsAndCookieValueIsTrimmed() {
        MainActivity app = TestApp.start();
        WebView web = webView(app);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("http://a.test", (origin, allow, retain) -> answers.add(allow));
        // The geolocation answer waits for the user, so nothing is recorded until the dialog
        // button is clicked.
        assertTrue(answers.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JsResult confirm = new JsResult(null);
        chrome.onJsConfirm(web, "", "?", confirm);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Idling delivers the queued dialog callbacks, after which the list must hold exactly one
        // false.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), answers);
        assertTrue(shadowOf(confirm).wasCancelled());
        web.loadUrl("http://a.test/");
        CookieManager.getInstance().setCookie("http://a.test/", "a=1");
        CookieManager.getInstance().setCookie("http://a.test/", "b=2");
        // Both cookies share one host, so getCookie must pick b's value out of the combined
        // string, e.g. "a=1; b=2" gives "2".
        assertEquals("2", new WebViewConfig(app, web).getCookie("b"));
    }

    @Test
    public void webviewAdapterOpensUrlWithLoadingProgressAndClosesOnBackThenHomeGetsCallbacks() {
        // A controller keeps the lifecycle steerable, so the home page can be paused and resumed
        // around the second window.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = home.get();
        adapter(app, "{'adapter':'webview','url':'http://localhost/sample/index.html','loading':1}");
        // Pausing home before the new window starts follows device order; the new window's helper
        // then owns the static handler.
        home.pause();
        ActivityController<ObsalinWebView> window = Robolectric.buildActivity(ObsalinWebView.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ObsalinWebView page = window.get();
        WebView web = (WebView) page.findViewById(R.id.obsalinWebView);
        // The requested localhost sample page is expected to load from the app assets.
        assertEquals("file:///android_asset/sample/index.html", shadowOf(web).getLastLoadedUrl());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        ReflectionHelpers.setField(page, "exitDate", new Date(0));
        // The page does not consume volume keys.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, progress.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // A finished page load closes the loading dialog.
        assertFalse(progress.isShowing());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        window.pause();
        // Resuming home before destroying the window puts home's handler back into the static
        // field, so the later broadcast reaches home's page as what 90.
        home.resume();
        window.stop().destroy();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        assertEquals("{}", callback(app, 90));
    }

    @Test
    public void launchServiceStoresANewLaunchIdAndDownloadsItsImageOnce() throws Exception {
        AtomicInteger ids = new AtomicInteger();
        AtomicInteger images = new AtomicInteger();
        // The server counts launch-id requests and always answers 5. Every other request is
        // numbered image1, image2 and so on.
        HttpServer server = TestApp.server(exchange -> {
            boolean id = exchange.getRequestURI().getPath().endsWith("/notify/launchid.txt");
            if (id) {
                ids.incrementAndGet();
            }
            TestApp.reply(exchange, id ? "5" : "image" + images.incrementAndGet());
        });
        MainActivity app = TestApp.start();
        AppConfig.apihost = TestApp.url(server, "/");
        File image = new File(AppConfig.filedir + "launch.jpg");
        TestApp.wifi();
        Robolectric.buildService(LaunchService.class).create();
        await(image::exists);
        // Existence and content are awaited separately, since the download may still be writing.
        await(() -> "image1".equals(read(image)));
        Cursor stored = new LaunchConfig(app).query(null);
        assertTrue(stored.moveToFirst());
        // The first column of the stored row holds the downloaded launch id.
        assertEquals(5, stored.getInt(0));

        Robolectric.buildService(LaunchService.class).create();
        // A second service start fetches the id again. With 5 already stored, no second image
        // should be requested.
        await(() -> ids.get() == 2);
        // A request that never comes can't be awaited, so the test sleeps and drains the main
        // looper before counting downloads.
        Thread.sleep(500);
        shadowOf(app.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(1, images.get());
        server.stop(0);
    }

    @Test
    public void updateAsksForANewerVersionThenInstallsTheDownload() throws Exception {
        HttpServer server = TestApp.server(exchange -> {
            // Paths ending in .apk get the package bytes "apk". Every other path gets a version
            // record whose url points back to this server.
            TestApp.reply(exchange, exchange.getRequestURI().getPath().endsWith(".apk") ? "apk"
                    : "{\"code\":2,\"url\":\"http://127.0.0.1:" + exchange.getLocalAddress().getPort()
                    + "/new.apk\",\"message\":\"新版本\"}");
        });
        MainActivity app = TestApp.start();
        AppConfig.updateurl = TestApp.url(server, "/update.json");
        adapter(app, "{'adapter':'update'}");
        // The update check runs in the background, so the test polls for the prompt.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Confirming sets a handler and starts the download; the install intent appears once the
        // download message is handled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Code 2 prompts here, while code 1 in the next test gets the latest-version alert, so the
        // installed code is exactly 1.
        assertEquals("apk", read(new File(install.getData().getPath())));
        server.stop(0);
    }

    @Test
    public void updateOfTheInstalledVersionAlertsAlreadyLatest() throws Exception {
        HttpServer server = TestApp.server(exchange -> TestApp.reply(exchange, "{\"code\":1,\"url\":\"\",\"message\":\"\"}"));
        MainActivity app = TestApp.start();
        AppConfig.updateurl = TestApp.url(server, "/update.json");
        // The bridge passes itself to the update check, so an equal code ends in its Alert with
        // the fixed text.
        adapter(app, "{'adapter':'update'}");
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "已是最新版本".equals(shadowOf(dialog).getMessage());
        });
        server.stop(0);
    }

    static String read(File file) {
        // Any read failure returns null, so polling on an unwritten file gives false instead of
        // throwing.
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
