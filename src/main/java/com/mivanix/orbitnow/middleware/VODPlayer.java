package com.mivanix.orbitnow.middleware;

import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.mivanix.player.RTSPClientManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODPlayer {
    private static final String TAG = VODPlayer.class.getSimpleName();

    /**
     * 1 means playing and 0 means paused. togglePause checks for exactly 1, so any other value
     * from setSpeed makes the next toggle call play.
     */
    public int speed = 0;
    public long position = 0L;
    public TvView tvView;
    /**
     * Not set by the constructor. It must be assigned before any call that reaches the RTSP
     * session (all but the track, display, mute and show/hide calls).
     */
    public RTSPClientManager rtspClientMgr;

    /**
     * The URL that we are playing
     */
    public String currentUrl = null;

    /**
     * TV Input Service ID
     */
    public String inputId;

    public VODPlayer(TvView tvView, String inputId) {
        this.tvView = tvView;
        this.inputId = inputId;
    }

    @JavascriptInterface
    public long getDuration() {
        return rtspClientMgr.getEndPositionMs();
    }

    @JavascriptInterface
    public String getCurrentRTPUrl() {
        return rtspClientMgr.mCurrentRTPUrl;
    }

    @JavascriptInterface
    public long getPosition() {
        return rtspClientMgr.getPositionMs();
    }

    @JavascriptInterface
    public void setPosition(long progressBarValue) {
        Log.e(TAG, "seek: " + progressBarValue);
        rtspClientMgr.seek(progressBarValue);
    }

    @JavascriptInterface
    public void seekInTime(long offsetSeconds) {
        rtspClientMgr.rtspSeek(rtspClientMgr.getPositionMs() + offsetSeconds * 1000);
    }

    @JavascriptInterface
    public int getSpeed() {
        return speed;
    }

    @JavascriptInterface
    public void setSpeed(int speed) {

        Log.d(TAG, "setSpeed: " + speed);
        // The speed goes to the RTSP session first, then it is stored and announced.
        rtspClientMgr.rtspSetSpeed(speed);

        setPlayingSpeed(speed);
    }

    /**
     * Announces PLAYER_SPEED_CHANGE. open, openStartOver and stop write speed directly, so they
     * dispatch no event.
     */
    private void setPlayingSpeed(int speed) {
        this.speed = speed;

        Utility.instance.dispatchEventName("PLAYER_SPEED_CHANGE");
    }

    /**
     * Toggle the pause state when pressing a player control,
     * according to the current pause state of the video
     */
    @JavascriptInterface
    public void togglePause() {
        if (speed == 1) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Play the current RTSP stream
     */
    @JavascriptInterface
    public void play() {
        Log.d(TAG, "playing now");
        rtspClientMgr.rtspPlay();
        setPlayingSpeed(1);
    }

    /**
     * Pause the current RTSP stream
     */
    @JavascriptInterface
    public void pause() {
        Log.d(TAG, "pausing now");
        rtspClientMgr.rtspPause();
        setPlayingSpeed(0);
    }

    protected void runOnUiThread(Runnable r) {
        // On the main thread the runnable runs at once, so its effect is done before return.
        // Otherwise it is posted and runs later, in posting order.
        var isOnUiThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (isOnUiThread) {
            r.run();
        } else {
            (new Handler(Looper.getMainLooper())).post(r);
        }
    }

    /**
     * Open the specified url and start
     *
     * @param url   The URL of the RTSP stream to play
     * @param start The start position
     */
    @JavascriptInterface
    public void open(String url, long start) {

        // position and speed are set on the calling thread before this runs, so getters see the
        // new values even while the start is still queued.
        Runnable r = () -> {
            Log.d(TAG, url);
            // Remember the url

            this.currentUrl = url;

            // pending position
            rtspClientMgr.pendingPosition = start;

            Uri uri = Uri.parse(url);
            rtspClientMgr.handleRtspStart(uri);
            // The view is shown only after the stream start has been requested.
            tvView.setVisibility(View.VISIBLE);
        };

        // Open the stream
        this.position = start;
        this.speed = 1; // Start in play mode

        this.runOnUiThread(r);
    }

    /**
     * Open the specified url and start over
     *
     * @param url   The URL of the RTSP stream to play
     * @param start The start position
     */
    @JavascriptInterface
    public void openStartOver(String url, long start) {

        Runnable r = () -> {
            Log.d(TAG, url);

            // The same URL, compared ignoring case, is not restarted. Only TV_VIEW_VIDEO_READY is
            // dispatched. Unlike open, start is never passed as pendingPosition.
            if (this.currentUrl != null && this.currentUrl.equalsIgnoreCase(url)) {
                // same url already open: report the video as ready
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", "TV_VIEW_VIDEO_READY");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utility.instance.dispatch(jsonObject);
                return;
            }

            Log.d(TAG, url);

            this.currentUrl = url;

            Uri uri = Uri.parse(url);
            rtspClientMgr.handleRtspStart(uri);
            tvView.setVisibility(View.VISIBLE);
        };

        // Open the stream
        this.position = start;
        this.speed = 1; // Start in play mode
        this.runOnUiThread(r);
    }


    /**
     * The playing position's wall-clock time in RTSP's clock form (null with no session).
     */
    @JavascriptInterface
    public String getPositionClock() {
        return rtspClientMgr.isRtspSessionAlive() ? RTSPClientManager.clock(rtspClientMgr.getPositionClockMs()) : null;
    }


    @JavascriptInterface
    public long getPositionClockTime() {
        return rtspClientMgr.getPositionClockMs();
    }


    @JavascriptInterface
    public void stop() {
        // speed is reset even when nothing is open. currentUrl is read and cleared on the UI
        // thread, after an open queued there, so a repeated stop returns early.
        this.speed = 0; // pause mode

        Runnable r = () -> {
            // already stopped, no need to stop again
            if (this.currentUrl == null) return;

            this.currentUrl = null;

            // Order: end the RTSP session, reset the TvView, then hide it.
            rtspClientMgr.rtspStop();
            tvView.reset();
            tvView.setVisibility(View.GONE);
        };
        runOnUiThread(r);
    }


    /**
     * Set the video position, width, and height of screen
     *
     * @param theJSON a {"x":0, "y":0, "width":1920, "height":1080} JSON string.
     */
    @JavascriptInterface
    public void setDisplay(String theJSON) {
        // All four keys are required. A missing or non-integer key ends in JSONException and the
        // layout stays as it was. Example: {"x":100,"y":50,"width":1280,"height":720} gives a
        // 1280x720 view with its top-left corner at 100,50.
        try {
            JSONObject parameters = new JSONObject(theJSON);

            int x = parameters.getInt("x");
            int y = parameters.getInt("y");
            int width = parameters.getInt("width");
            int height = parameters.getInt("height");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

            // Set the new coordinates
            lp.setMargins(x, y, 0, 0);
            Log.d("setDisplay", "x: " + x + "y: " + y
                    + "w: " + width + "h: " + height);

            // Update the layout
            runOnUiThread(() -> tvView.setLayoutParams(lp));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public String getAudioTracks() {
        JSONArray trackArray = new JSONArray();
        // Returns a JSON array of {pid, desc, language}. A track that fails to serialise is
        // skipped. If getTracks throws or returns nothing iterable, the exception is caught and
        // the entries collected so far are returned, "[]" at minimum.
        try {
            List<TvTrackInfo> tracks = tvView.getTracks(TvTrackInfo.TYPE_AUDIO);
            for (TvTrackInfo tr : tracks) {
                JSONObject track = new JSONObject();
                try {
                    track.put("pid", tr.getId());
                    track.put("desc", tr.getDescription());
                    track.put("language", tr.getLanguage());
                    trackArray.put(track);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackArray.toString();
    }


    @JavascriptInterface
    public String getSubtitleTracks() {
        JSONArray trackArray = new JSONArray();
        // Same shape and failure handling as getAudioTracks.
        try {
            List<TvTrackInfo> tracks = tvView.getTracks(TvTrackInfo.TYPE_SUBTITLE);
            for (TvTrackInfo tr : tracks) {
                JSONObject track = new JSONObject();
                try {
                    track.put("pid", tr.getId());
                    track.put("desc", tr.getDescription());
                    track.put("language", tr.getLanguage());

                    trackArray.put(track);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackArray.toString();
    }


    @JavascriptInterface
    public void setSubtitleTrack(String pid) {
        // Captions are enabled before the track is selected, so picking a subtitle also shows it.
        tvView.setCaptionEnabled(true);
        tvView.selectTrack(TvTrackInfo.TYPE_SUBTITLE, pid);
    }


    @JavascriptInterface
    public String getSelectedAudioTrack() {
        String track = tvView.getSelectedTrack(TvTrackInfo.TYPE_AUDIO);
        // With no selected track, track is null, and JSONObject.put with a null value removes the
        // key, so "{}" is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("pid", track);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    @JavascriptInterface
    public String getSelectedSubtitleTrack() {
        String track = tvView.getSelectedTrack(TvTrackInfo.TYPE_SUBTITLE);
        JSONObject json = new JSONObject();
        try {
            json.put("pid", track);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    @JavascriptInterface
    public void setAudioTrack(String pid) {
        tvView.selectTrack(TvTrackInfo.TYPE_AUDIO, pid);
    }


    @JavascriptInterface
    public void hide() {
        runOnUiThread(() -> tvView.setVisibility(View.GONE));
    }


    @JavascriptInterface
    public void show() {
        runOnUiThread(() -> tvView.setVisibility(View.VISIBLE));
    }


    @JavascriptInterface
    public void setSubtitleState(String enabled) {
        // Only "true", in any case, enables captions. Any other string disables them, and null
        // throws.
        tvView.setCaptionEnabled(enabled.equalsIgnoreCase("true"));
    }


    @JavascriptInterface
    public void mute() {
        Runnable r = () -> {
            Log.d(TAG, "muting");
            // Stream volume runs from 0 to 1. unmute sets full volume, not the level that was in
            // effect before mute.
            tvView.setStreamVolume(0);
        };
        this.runOnUiThread(r);
    }


    @JavascriptInterface
    public void unmute() {
        Runnable r = () -> {
            Log.d(TAG, "unmuting");
            tvView.setStreamVolume(1);
        };
        this.runOnUiThread(r);
    }
}
