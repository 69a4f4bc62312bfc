/*
 * A ContentObserver that reacts to every change. It logs the change, counts external images when
 * an Activity was given, and then posts a message to the Handler that was also passed to the base
 * class, which sets the thread onChange runs on.
 */
package com.obsalin.observer;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.obsalin.core.PrintMessage;

/**
 * 相册观察者
 */
public class AlbumObserver extends ContentObserver {

    Handler _handler;
    Activity _activity;
    public AlbumObserver(Handler handler) {
        super(handler);
        this._handler=handler;
    }

    public AlbumObserver(Activity activity, Handler handler) {
        super(handler);
        this._activity=activity;
        this._handler = handler;
    }

    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        PrintMessage.Print("AlbumObserver",""+selfChange);
        // Only the two-argument constructor sets _activity; with the one-argument form the image
        // query is skipped and only the message is sent.
        if(_activity!=null) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = _activity.getContentResolver();
            // The query only serves to log the row count; no rows are read, and the cursor is
            // closed at once.
            Cursor cursor = resolver.query(uri, null, null, null, MediaStore.Images.Media.DATA + " desc");
            if(cursor!=null) {
                PrintMessage.Print("getCount","The number of data is:"+cursor.getCount());
                cursor.close();
            }
        }
        // Sent on every change whatever the query did, with a fixed string as obj, so receivers
        // learn only that a change happened.
        Message mes=new Message();
        mes.obj="dfsafsd";
        _handler.sendMessage(mes);
        
    }
}
