/*
 * Wraps one MediaPlayer for a single stream URL and reports its lifecycle to a ShoutcastCallback
 * as RbConstants state codes. prepare must run before play: it either hands the URL straight to
 * the MediaPlayer or, when ICY tags are requested, points it at a LocalServer that also feeds
 * metadata back through onMetadata. The paused and preparing flags let stateUpdate tell PREPARING
 * and PAUSED apart from STOPPED when the player is not playing. The MediaPlayer is created once
 * per instance and released by stop, dismiss and onError, so playing again needs a new
 * StreamingPlayer.
 */
package com.obvevia.android.core.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import com.obvevia.android.core.inf.RbConstants;
import com.obvevia.android.core.inf.ShoutcastCallback;
import com.obvevia.android.core.util.Logger;

import java.io.IOException;

public class StreamingPlayer implements MetadataListener,
        MediaPlayer.OnErrorListener {

    /**
     * Set by pause and cleared by resume; read only by stateUpdate.
     */
    private boolean paused =false;
    /**
     * True from the start of prepare until play, pause, resume, stop or onError clears it, so
     * stateUpdate reports PREPARING while prepare blocks or before play is called.
     */
    private boolean preparing = false;
    // current media resource
    private String media;

    // local proxy server, used when ICY tags must be requested
    private LocalServer localServer;

    // async method callback
    private ShoutcastCallback callback;

    // media player
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Chooses in prepare between a direct data source and the LocalServer route.
     */
    private boolean mustRequestIcyTags;
    private Context context;

    public StreamingPlayer(String media, ShoutcastCallback callback,Context context,boolean mustRequestIcyTags) {
        this.media = media;
        this.callback = callback;
        this.context =  context;
        this.mustRequestIcyTags = mustRequestIcyTags;
    }

    /**
     * Blocks until MediaPlayer.prepare returns; IOException from setDataSource or prepare reaches
     * the caller, while a failing PREPARING callback is only logged.
     */
    public void prepare() throws IllegalStateException, IOException {
        preparing = true;
        try {
            callback.onPlayerStateChanged(RbConstants.PLAYER_PREPARING);
        }catch (Exception e){
            Logger.e(Log.getStackTraceString(e));
        }
        // we MUST use local proxy if we want to get metadata like artist, title, bitrate

        if(!mustRequestIcyTags){
            Logger.i("media player: playing directly for Jelly bean and up, media=" + media);
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setDataSource(media);
        }else {
            Logger.i("media player: playing via buffer");
            // The player reads from the LocalServer, whose toString() value becomes the data
            // source, and metadata found there returns through onMetadata.
            localServer = new LocalServer(media,mustRequestIcyTags);
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

            localServer.setMetadataListener(this);
            mediaPlayer.setDataSource(localServer.toString());
        }

        // Registered before prepare so errors raised while preparing already reach onError.
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.prepare();
    }

    /**
     * preparing is cleared only after start succeeds; if start throws, the error is logged and no
     * PLAYING state is sent.
     */
    public void play() {
        try {
            mediaPlayer.start();
            preparing = false;
            callback.onPlayerStateChanged(RbConstants.PLAYER_PLAYING);
        }catch(Exception e){
            Logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Each step has its own try so a failing stop or release still lets the LocalServer be
     * released and STOPPED be reported.
     */
    public void stop() {
        try{
            preparing = false;
            mediaPlayer.stop();
        }catch (Exception e){}
        try {
            mediaPlayer.release();
        }catch (Exception e){}
        if (localServer != null) localServer.release();
        try{
            callback.onPlayerStateChanged(RbConstants.PLAYER_STOPPED);
        }catch(Exception e){
            Logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike stop, an exception from mediaPlayer.pause propagates and skips the flag updates and
     * the callback.
     */
    public void pause() {
        mediaPlayer.pause();
        paused = true;
        preparing = false;
        try {
            callback.onPlayerStateChanged(RbConstants.PLAYER_PAUSED);
        }catch(Exception e){
            Logger.e(Log.getStackTraceString(e));
        }
    }

    public void resume() {
        mediaPlayer.start();
        paused = false;
        preparing = false;
        try {
            callback.onPlayerStateChanged(RbConstants.PLAYER_PLAYING);
        }catch(Exception e){
            Logger.e(Log.getStackTraceString(e));
        }
    }

    public boolean isPlaying() {
        boolean result = false;
        try{
           result = mediaPlayer.isPlaying();
        }catch (Throwable e){
            Logger.e(Log.getStackTraceString(e));
        }
        return result;
    }

    @Override
    public void onMetadata(String metadata) {
        try{
            callback.onMetadata(metadata);
        }catch(Exception e){
            Logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Releases the failing player and the LocalServer and reports STOPPED; returning false tells
     * MediaPlayer the error was not handled, so any OnCompletionListener is called next.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        preparing = false;
        player.release();

        if (localServer != null)
            localServer.release();
        try{
            callback.onPlayerStateChanged(RbConstants.PLAYER_STOPPED);
        }catch (Exception ex){
            //nothing here
        }

        return false;
    }

    /**
     * @return position in milliseconds
     */
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public String getMedia() {
        return media;
    }

    public LocalServer getLocalServer() {
        return localServer;
    }

    public void setCallback(ShoutcastCallback callback) {
        this.callback = callback;
    }

    /**
     * Frees the same resources as stop but leaves the flags alone and sends no state to the
     * callback.
     */
    public void dismiss() {
        mediaPlayer.release();
        if (localServer != null)
            localServer.release();
    }

    /**
     * Checks in order: PLAYING if isPlaying is true, STOPPED if isPlaying throws (as after
     * release), then PREPARING, then PAUSED, else STOPPED. After pause, isPlaying is false,
     * preparing false and paused true, so the result is PAUSED.
     */
    public int stateUpdate() {
        if (mediaPlayer == null) return RbConstants.PLAYER_STOPPED;
        try {
            if (mediaPlayer.isPlaying()) return RbConstants.PLAYER_PLAYING;
        }catch (Exception e){
            return RbConstants.PLAYER_STOPPED;
        }
        if (preparing) return RbConstants.PLAYER_PREPARING;
        if (paused) return RbConstants.PLAYER_PAUSED;
        return RbConstants.PLAYER_STOPPED;
    }

}
