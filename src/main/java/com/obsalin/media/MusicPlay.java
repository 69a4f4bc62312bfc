/*
 * Plays one audio source through a single MediaPlayer, driven by JSON commands passed to update,
 * where "action" picks play, pause, stop or loop, and the optional "url" and "loop" keys give the
 * source and the looping flag. Playing with a url first goes through ready, which resets the
 * player and prepares the new source synchronously before start runs. The player's callbacks
 * report preparation, buffering progress and the end of playback as Messages to
 * JsAdapterHelper.adapterhandler, using AppConfig codes.
 */
package com.obsalin.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Message;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;

import java.io.IOException;

import org.json.JSONObject;

public class MusicPlay implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnBufferingUpdateListener {
    private  MediaPlayer player = new MediaPlayer();
    private Activity activity;
    private boolean loop = true;
    private JSONObject jsondict;
    public  MusicPlay(Activity activity){
        this(activity,new JSONObject());
    }
    public  MusicPlay(Activity activity,JSONObject jsondict){
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        this.activity = activity;
        this.jsondict = jsondict;
    }
    public void update(JSONObject jsondict){
        try {
            // This runs before every action, so a command without "loop" (even a pause) resets the
            // flag to true, and the next ready applies that value.
            this.loop = jsondict.has("loop")?jsondict.getBoolean("loop"):true;
            // A missing "action" key throws JSONException, which the catch below handles; an
            // unknown action does nothing.
            switch (jsondict.getString("action")){
                case "play":{
                if(jsondict.has("url")){
                    // ready handles its own IOException, so start still runs when the source fails
                    // to load, and any failure from start lands in the catch below.
                    ready(jsondict.getString("url"));
                }
                    // Without a url, this starts or resumes whatever source was last prepared.
                    player.start();
                }break;
                case  "pause":{
                player.pause();
                }break;
                case  "stop":{
                    // Prepared again at once, so a later play without a url can start the source.
                    player.stop();
                    player.prepare();
                }break;
                case  "loop":{
                    // Applies the flag just read to the current source, while ready applies it to
                    // each new one.
                    player.setLooping(loop);
                }break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void ready(String uri){
        try {
            // reset returns the player to its idle state, so setDataSource is allowed even when a
            // source is already loaded.
            player.reset();
            player.setDataSource(uri);
            player.setLooping(loop);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means MediaPlayer then calls onCompletion, so an error is also reported
        // as Music_Play_End.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Message message = new Message();
        message.what = AppConfig.Music_Play_End;
        JsAdapterHelper.adapterhandler.sendMessage(message);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
      Message message = new Message();
      message.what = AppConfig.Music_Load_Length;
      // arg1 carries the buffered share of the stream as a percentage from 0 to 100.
      message.arg1 = percent;
      JsAdapterHelper.adapterhandler.sendMessage(message);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
       Message message = new Message();
       message.what = AppConfig.Music_Ready;
       JsAdapterHelper.adapterhandler.sendMessage(message);
    }
}
