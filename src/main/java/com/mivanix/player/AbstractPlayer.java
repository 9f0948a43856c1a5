/*
 * Base player view that concrete players extend: nearly every method is an empty default or
 * returns 0, null or UNKNOWN, so a subclass overrides only what it supports. The public fields
 * hold per-playback options that callers set before opening a source. Only setPlayerDelegate keeps
 * state, and runOnUiThread posts work to the main thread.
 */
package com.mivanix.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanbevio.core.components.UIComponent;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbstractPlayer extends RelativeLayout {
    
    public static final int VERY_SMALL = 10;
    public static final int SMALL = 25;
    public static final int STANDARD = 50;
    public static final int BIG = 75;
    public static final int VERY_BIG = 100;
    public boolean isBackground = false;
    public JSONObject drmConfiguration = null;
    public JSONObject metadataOptions = null;
    public boolean mIsLive = false;
    public boolean mIsDash = false;
    public boolean mIsAudio = false;
    public boolean mIsFile = false;
    public int mStartPosition = -1;
    /**
     * setPlayerDelegate writes mDelegate; this public field is a separate reference that this
     * class never assigns.
     */
    public PlayerDelegate delegate;
    protected PlayerDelegate mDelegate;
    public int mProgramProgress;
    public boolean mIsTSTV;
    public UIComponent targetView;
    public String eventPrefix = "";
    public String mMac;

    public AbstractPlayer(Context context) {
        super(context);
    }

    /**
     * UNKNOWN unless a subclass reports a real state.
     */
    public PlayerState getState() {
        return PlayerState.UNKNOWN;
    }

    public enum PlayerState {
        PLAYING,
        STOPPED,
        PAUSED,
        BUFFERING,
        ERROR,
        READY,
        IDLE,
        COMPLETE,
        UNKNOWN
    }

    public void detach() {
    }

    /**
     * Position and duration default to 0, so callers get 0 from any player that doesn't override
     * them.
     */
    public long getPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public long getSeekableRange() {
        return 0;
    }

    public String getCurrentSubtitleTrack() {
        return null;
    }

    public String getSubtitlesTracks() {
        return null;
    }

    public String getCurrentAudioTrack() {
        return null;
    }

    public String getAudioTracks() {
        return null;
    }

    public JSONArray getAudios() {
        return null;
    }

    public JSONArray getVideoQuality() {
        return null;
    }

    public String getSubtitles() {
        return null;
    }

    public String getQualities() {
        return null;
    }

    public int getVideoViewWidth() {
        return 0;
    }

    public int getVideoViewHeight() {
        return 0;
    }

    public String getQualityData() {
        return null;
    }

    public View getRenderView() {
        return null;
    }

    public void open(String url) {
    }

    public void open(String url, String eventPrefix) {
    }

    public void open(String url, boolean loop) {
    }

    public void open(String url, boolean loop, boolean isBackground) {
    }

    public void open(String url, String eventPrefix, boolean loop) {
    }

    public void openAd(String url) {
    }

    public void openHLSAd(String url) {
    }


    public void openChannel(JSONObject channel) {
    }

    public void showBackground() {
    }

    public void stop() {
    }

    public void release() {
    }

    public void editSubtitleSize(int size) {
    }

    public void setScalingMode(int mode) {
    }

    public void setSubtitleTrack(String subtitleId) {
    }

    public void setAudioTrack(String audioId) {
    }

    public void setVideoQuality(int videoQuality) {
    }

    public void setQuality(String id) {
    }

    public void setCropScale() {
    }

    public void play() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void seekTo(long position) {
    }

    public void togglePause() {
    }

    public void setDisplay(int x, int y, int width, int height) {
    }

    public void setDisplay(String displayJson) {
    }

    /**
     * Stores the callback in mDelegate only; the public delegate field is left unchanged.
     */
    public void setPlayerDelegate(PlayerDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Creates a main-looper Handler on every call and posts to it, so the runnable runs later even
     * when the caller is already on the main thread.
     */
    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * This nested interface shadows the top-level com.mivanix.player.PlayerDelegate inside this
     * class and its subclasses, and adds onPrepared and onSeekComplete.
     */
    public interface PlayerDelegate {
        void onPlay();

        void onBuffering();

        void onPause();

        void onProgress(long progress, long duration);

        void onStop();

        void onError();

        void onPrepared();

        void onSeekComplete();
    }
}
