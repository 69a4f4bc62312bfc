/*
 * Static helpers that let Robolectric tests drive MainActivity the way its web page and the system
 * would. A test builds the activity with start and sends a job with adapter. It then waits with
 * callback, which polls await until the WebView's last loaded URL is a JsAdapterCallBack call for
 * the expected code. follow builds whatever activity was started next. server, reply and url run a
 * loopback HTTP server whose address tests copy into AppConfig fields.
 */
package com.obsalin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.obsalin.core.JsAdapterHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Drives the app as its page and its host would: the bridge, the main looper, started activities. */
public class TestApp {

    /**
     * setup() runs the activity through create, start, resume and visible, so the WebView and its
     * bridge exist when this returns.
     */
    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Puts the device on WiFi (Robolectric starts on mobile data), where the launch image syncs. */
    public static void wifi() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    public static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    /** What the page's JsAdapter.adapter(json) answers. */
    public static String adapter(Activity activity, String json) {
        // The bridge is found by the name "JsAdapter" under which the WebView holds it, and it is
        // called directly rather than from page script.
        JsAdapterHelper bridge = (JsAdapterHelper) shadowOf(webView(activity)).getJavascriptInterface("JsAdapter");
        String answer = bridge.adapter(json);
        // Idling the main looper runs whatever the bridge call posted to the UI thread before the
        // answer is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** Runs the main looper until done, waiting for background threads; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        // The deadline uses wall time because the awaited work runs on real threads, which idling
        // the looper does not advance.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short pause gives background threads time to post back before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the page's JsAdapterCallBack(what, ...) and returns its data. */
    public static String callback(Activity activity, int what) {
        // The trailing comma stops code 2 from matching a callback for 22. The data is what lies
        // between the prefix and the final character: "javascript:JsAdapterCallBack(22,{"a":1})"
        // gives {"a":1}.
        String prefix = "javascript:JsAdapterCallBack(" + what + ",";
        // String.valueOf turns a null URL, before anything has loaded, into "null", which never
        // matches the prefix.
        await(() -> String.valueOf(shadowOf(webView(activity)).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        return url.substring(prefix.length(), url.length() - 1);
    }

    /** Creates the activity that the given one started, as the host would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static HttpServer server(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The length sent is the UTF-8 byte count rather than the string length, so bodies with
        // non-ASCII text arrive whole.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static String url(HttpServer server, String path) {
        // The port is read back from the server because it was only chosen when the server bound.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
