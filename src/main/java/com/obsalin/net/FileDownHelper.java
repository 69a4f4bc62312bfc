/*
 * Downloads a URL on a new thread and, when a handler is set, posts the saved file's path.
 * AutoUpdate compares a server version record with the installed code, asks the user, then sets a
 * handler that opens the downloaded file with the package installer. The handler field links the
 * two: it must be assigned before downFile runs, or no install happens.
 */
package com.obsalin.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载到AppConfig.filedir，完成后以what=2、path通知handler；AutoUpdate检查版本并安装新包。
 */
public class FileDownHelper {

    Context context;
    public Handler handler;

    public FileDownHelper(Context context) {
        this.context = context;
    }

    public void downFile(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = new File(AppConfig.filedir + Uri.parse(url).getLastPathSegment());
                    InputStream in = new URL(url).openStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    if (handler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", file.getPath());
                        Message message = handler.obtainMessage(2);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    // On any I/O failure only a log entry is written, and no message is sent.
                    HttpConnctionHelper.errorlog("downFile", e);
                }
            }
        }.start();
    }

    /** receivedata: {"code":版本号,"url":安装包,"message":更新说明} */
    public void AutoUpdate(String receivedata, JsAdapterHelper jsAdapter) {
        try {
            final JSONObject json = new JSONObject(receivedata);
            // The context must be an Activity. A non-numeric installed code throws
            // NumberFormatException, which this catch does not cover.
            int code = Integer.parseInt(AppConfig.GetVersion((Activity) context).get("code"));
            // Only a strictly higher server code prompts the user, e.g. server 2 against installed
            // 1. An equal or lower code shows an alert only when a bridge was passed.
            if (json.getInt("code") > code) {
                new AlertDialog.Builder(context).setMessage(json.getString("message"))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The handler is created in the click callback on the UI thread,
                                // so it handles the download message there. It is set before
                                // downFile starts, so the thread sees it.
                                handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(new File(msg.getData().getString("path"))),
                                                "application/vnd.android.package-archive");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                };
                                downFile(json.optString("url"));
                            }
                        }).setNegativeButton("取消", null).show();
            } else if (jsAdapter != null) {
                jsAdapter.jsondict.put("message", "已是最新版本");
                jsAdapter.Alert();
            }
        } catch (JSONException e) {
            HttpConnctionHelper.errorlog("AutoUpdate", e);
        }
    }
}
