/*
 * Keeps the launch image in step with the server over Wi-Fi only. It fetches a launch id from
 * apihost and compares it with the id row stored through LaunchConfig. On a change it stores the
 * new id and downloads launch.jpg through FileDownHelper. getbody runs on a worker thread and
 * reports to a handler built on the main thread, which stops the service after either outcome.
 */
package com.obsalin.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obsalin.core.AppConfig;
import com.obsalin.database.LaunchConfig;
import com.obsalin.net.FileDownHelper;
import com.obsalin.net.HttpConnctionHelper;
import com.obsalin.net.NetHelper;

/**
 * 同步启动图片
 */
public class LaunchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without Wi-Fi the service stops before any request is made.
        if(!NetHelper.isWiFiConnected(LaunchService.this)){
            stopService(new Intent(LaunchService.this, LaunchService.class));
            return;
        }

        final LaunchService service=LaunchService.this;

        try {
            final HttpConnctionHelper conn=new HttpConnctionHelper(AppConfig.apihost+"notify/launchid.txt", new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what==2){
                        LaunchConfig database=new LaunchConfig(service);

                        Cursor rs=database.query(null);

                        int id=0;

                        // An empty table leaves id at 0, so any other server id triggers a
                        // download.
                        if(rs.moveToFirst()){
                            id=rs.getInt(0);
                        }
                        rs.close();

                        // The body must be a bare integer; Integer.parseInt throws on anything
                        // else.
                        int launchid=Integer.parseInt(msg.getData().getString("receivedata"));

                        // Example: stored 3 and server 4 replaces the row and downloads; stored 4
                        // and server 4 only stops the service.
                        if(launchid!=id){
                            database.delete(null, null);
                            database.keyvalue("id",launchid);
                            database.append();

                            FileDownHelper fileDownHelper=new FileDownHelper(service);
                            fileDownHelper.handler=new Handler();
                            fileDownHelper.downFile(AppConfig.apihost+"notify/launch.jpg");
                        }
                        stopService(new Intent(service, LaunchService.class));
                        database.close();
                    }
                }
            });
            new Thread() {
                public void run() {
                    conn.getbody();
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            HttpConnctionHelper.errorlog("", e);
        }
    }
}
