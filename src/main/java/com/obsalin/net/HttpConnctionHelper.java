/*
 * Configure it with the constructor plus post or postxml, then call getbody off the UI thread; xml
 * wins when both xml and fields are set. The handler must be non-null because send does not check
 * it. Errors are only logged, so a failed request sends no what=2 message.
 */
package com.obsalin.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：默认GET，post()后为multipart上传，postxml()后为XML提交。
 * 结果以what=2、receivedata交给handler；上传进度以what=1、totalsize/uploadsize发送。
 */
public class HttpConnctionHelper {

    String url;
    Handler handler;
    HashMap<String, String> fields;
    HashMap<String, File> files;
    String xml;

    public HttpConnctionHelper(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    public HttpConnctionHelper post(HashMap<String, String> fields, HashMap<String, File> files) {
        this.fields = fields;
        this.files = files;
        return this;
    }

    public void postxml(String xml) {
        this.xml = xml;
    }

    /** 阻塞请求，须在子线程调用 */
    public void getbody() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Asking for the output stream with doOutput set turns the request into a POST.
            if (xml != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(xml.getBytes("UTF-8"));
                out.close();
            } else if (fields != null) {
                upload(conn);
            }
            // For HTTP error statuses getInputStream throws, and the request ends in the log
            // branch.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body, null);
            in.close();
            Bundle bundle = new Bundle();
            // The body is decoded as UTF-8 whatever charset the server declares.
            bundle.putString("receivedata", body.toString("UTF-8"));
            send(2, bundle);
        } catch (IOException e) {
            errorlog("HttpConnctionHelper", e);
        }
    }

    private void upload(HttpURLConnection conn) throws IOException {
        String boundary = "----obsalin" + System.currentTimeMillis();
        conn.setDoOutput(true);
        // Chunked streaming sends the body without a Content-Length and without buffering it all
        // in memory. files must be non-null whenever fields are.
        conn.setChunkedStreamingMode(8192);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // size[0] is the total of all file lengths and size[1] the bytes copied so far; text
        // fields are not counted. E.g. files of 10000 and 5000 bytes usually report 8192, 10000
        // and 15000 out of 15000.
        long[] size = {0, 0};
        for (File file : files.values()) {
            size[0] += file.length();
        }
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file.getValue());
            copy(in, out, size);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter is the boundary followed by two dashes.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    /** size不为空时按块发送上传进度 */
    private void copy(InputStream in, OutputStream out, long[] size) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            if (size != null) {
                size[1] += len;
                Bundle bundle = new Bundle();
                bundle.putLong("totalsize", size[0]);
                bundle.putLong("uploadsize", size[1]);
                send(1, bundle);
            }
        }
    }

    private void send(int what, Bundle bundle) {
        Message message = handler.obtainMessage(what);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public static void errorlog(String tag, Exception e) {
        // String.valueOf keeps Log from getting a null message, so exceptions with no detail log
        // "null".
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
