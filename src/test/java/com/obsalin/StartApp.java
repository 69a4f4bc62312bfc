/*
 * Boots MainActivity in Robolectric on wifi and keeps its main looper running for eight seconds
 * while creating each requested service by hand. Then it prints the loaded page, the launch image
 * state, whether launch.jpg was downloaded, the stored launch id and the latest dialog.
 */
package com.obsalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;

import com.obsalin.Service.LaunchService;
import com.obsalin.core.AppConfig;
import com.obsalin.database.LaunchConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The start, not a test: Robolectric hosts MainActivity as a device would and prints what the
 * screen holds. Run with the stand-in server up: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApp.wifi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 8000;
        // Robolectric only records startService calls, so each recorded intent is used here to
        // create LaunchService and run its work.
        while (System.currentTimeMillis() < end) {
            // Idling every 100 ms lets posted UI work and handler messages from background threads
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(activity).getNextStartedService();
            if (service != null) {
                System.out.println("service started: " + service.getComponent().getClassName());
                Robolectric.buildService(LaunchService.class, service).create();
            }
            Thread.sleep(100);
        }
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("launch image visible: " + activity.findViewById(R.id.launchimage).isShown());
        System.out.println("launch.jpg in " + AppConfig.filedir + ": " + new File(AppConfig.filedir + "launch.jpg").exists());
        Cursor launch = new LaunchConfig(activity).query(null);
        // moveToFirst is false when no launch row was stored, and "none" is printed.
        System.out.println("launch id stored: " + (launch.moveToFirst() ? launch.getInt(0) : "none"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // dialog is null when no dialog was shown; otherwise its message is printed.
        System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
    }
}
