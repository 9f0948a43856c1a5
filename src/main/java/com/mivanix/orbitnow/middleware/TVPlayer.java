/*
 * Bridges a web page's script calls to an Android TvView: exposed methods tune the view by
 * channel, content uri or stream url, place it on screen, set volume, drive time-shift playback
 * and audio or subtitle tracks, and report positions and track lists as numbers or JSON strings.
 * Tuning by url goes through channelsMap, which LoadTvInputTask fills in the background by reading
 * one fixed input's channels from the TV provider and matching each row's provider-data "uri"
 * against the requested url, then calling open again on the static tvPlayer. lastUri holds the uri
 * last handed to tune, so repeated requests for the same Uri object skip tuning, while stop and
 * stopAndKeepFrame clear it. Tuning, layout, stop and volume changes go through runOnUiThread, and
 * the time-shift callback keeps currentPosition, startPosition and duration current for the
 * getters.
 */
package com.mivanix.orbitnow.middleware;

import android.content.Context;
import android.database.Cursor;
import android.media.PlaybackParams;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVPlayer {
    private static final String TAG = "TVPlayer";
    public TvView tvView = null;
    public String inputId = null;
    /**
     * The only route by which LoadTvInputTask reaches a player, so it must be assigned before any
     * open call that triggers a channel load; otherwise the task's call lands in its outer catch
     * and nothing is tuned.
     */
    public static TVPlayer tvPlayer = null;
    public static PIPPlayer pipPlayer = null;
    public static VODPlayer vodPlayer = null;

    /**
     * Keys are the "uri" strings from each channel's provider data and values are TV provider
     * channel uris. Null means not loaded, which open treats as a signal to start LoadTvInputTask.
     * When two rows share a "uri", the later row's put replaces the earlier one.
     */
    public static HashMap<String, Uri> channelsMap = null;
    /**
     * Refilled with exactly the same entries as channelsMap on each load.
     */
    public static HashMap<String, Uri> recorderChannelsMap = null;

    /**
     * Set by setSpeed, play (1) and pause (0) only; it is not read back from the view, so it can
     * drift from the real playback rate.
     */
    public int speed = 0;
    public long currentPosition = 0;//msec
    public long startPosition = 0;//msec
    public long duration = 0;//msec

    public TVPlayer() {

    }

    public TVPlayer(TvView tvView, String inputId) {
        this.tvView = tvView;
        this.inputId = inputId;

        // Apart from setStartPosition, the time-shift callback is the only writer of the three
        // position fields; the getters just return whatever the last callback stored.
        this.tvView.setTimeShiftPositionCallback(new TvView.TimeShiftPositionCallback() {
            @Override
            public void onTimeShiftStartPositionChanged(String inputId, long timeMs) {
                super.onTimeShiftStartPositionChanged(inputId, timeMs);
                startPosition = timeMs;
                Log.d(TAG, "startPosition: " + startPosition);
            }

            @Override
            public void onTimeShiftCurrentPositionChanged(String inputId, long timeMs) {
                super.onTimeShiftCurrentPositionChanged(inputId, timeMs);
                currentPosition = timeMs;
                // Duration is the span between the two callback values, e.g. start 1,000,000 and
                // current 1,030,000 give 30,000 ms. It is recomputed only when the current
                // position changes.
                duration = currentPosition - startPosition;
                Log.d(TAG, "currentPosition: " + currentPosition);
                Log.d(TAG, "duration: " + duration);
            }
        });

        this.tvView.setCallback(new TvView.TvInputCallback() {
            @Override
            public void onConnectionFailed(String inputId) {
                super.onConnectionFailed(inputId);
            }

            @Override
            public void onDisconnected(String inputId) {
                super.onDisconnected(inputId);
            }

            @Override
            public void onChannelRetuned(String inputId, Uri channelUri) {
                super.onChannelRetuned(inputId, channelUri);
            }

            @Override
            public void onTracksChanged(String inputId, List<TvTrackInfo> tracks) {
                super.onTracksChanged(inputId, tracks);
            }

            @Override
            public void onTrackSelected(String inputId, int type, String trackId) {
                super.onTrackSelected(inputId, type, trackId);
            }

            @Override
            public void onVideoSizeChanged(String inputId, int width, int height) {
                super.onVideoSizeChanged(inputId, width, height);
            }

            @Override
            public void onVideoAvailable(String inputId) {
                super.onVideoAvailable(inputId);
                // Only the video availability changes are forwarded as events. The other callbacks
                // just defer to the base class. This is the TvView's only callback, so it also
                // sends the shell's TV_VIEW_VIDEO_READY.
                Utility.instance.dispatchEventName("VIDEO_AVAILABLE");
                Utility.instance.dispatchEventName("TV_VIEW_VIDEO_READY");
            }

            @Override
            public void onVideoUnavailable(String inputId, int reason) {
                super.onVideoUnavailable(inputId, reason);
                // The reason code is not forwarded, so listeners only learn that video went away.
                Utility.instance.dispatchEventName("VIDEO_UNAVAILABLE");
            }

            @Override
            public void onContentAllowed(String inputId) {
                super.onContentAllowed(inputId);
            }

            @Override
            public void onContentBlocked(String inputId, TvContentRating rating) {
                super.onContentBlocked(inputId, rating);
            }

            @Override
            public void onTimeShiftStatusChanged(String inputId, int status) {
                super.onTimeShiftStatusChanged(inputId, status);
            }
        });
    }


    /**
     * The provider query runs here rather than on the caller's thread; the task takes the
     * requested url as params[0] and keeps the context only to reach a ContentResolver.
     */
    public static class LoadTvInputTask extends AsyncTask<String, Void, Void> {
        private final Context mContext;

        public LoadTvInputTask(Context context) {
            this.mContext = context;
        }

        // Fills the channel maps from the input's channels and opens the given uri once it is known.
        @Override
        protected Void doInBackground(String... params) {
            Uri foundUri = null;

            // Only the first parameter is read; executing with none throws, and the outer catch
            // logs it.
            String uriString = params[0];
            Uri contentUri = null;
            try {
                final Uri uri = Uri.parse(uriString);
                // The channel list comes from this fixed input id, not from the instance's inputId
                // field, so the maps only cover that input's channels.
                Uri channelsUri = TvContract.buildChannelsUriForInput("com.technicolor.android.dtvinput/.DtvInputService");
                // A null cursor throws at getCount below, before the maps are replaced, so
                // channelsMap keeps its previous value (null when open cleared it).
                Cursor channels = mContext.getContentResolver().query(channelsUri, null, null, null, null);

                Log.e(TAG, "channelsUri:" + channelsUri + " getCount :" + channels.getCount());


                // Both maps are replaced rather than merged, so channels no longer in the provider
                // drop out. channelsMap becomes non-null here, while the rows are still being
                // read.
                channelsMap = new HashMap<String, Uri>();
                recorderChannelsMap = new HashMap<String, Uri>();

                while (channels.moveToNext()) {
                    String json = channels.getString(channels.getColumnIndex(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA));
                    // Rows without provider data are never mapped and can't be opened by url.
                    if (json == null) continue;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        Uri realUri = Uri.parse(jsonObject.getString("uri"));
                        Log.e(TAG, "getRealUri() :" + realUri);
                        // The row id is read as text and parsed, and buildChannelUri turns it into
                        // the provider channel uri that tune expects.
                        int _id = Integer.parseInt(channels.getString(channels.getColumnIndex(TvContract.Channels._ID)));
                        String _contentUri = TvContract.buildChannelUri(_id).toString();

                        channelsMap.put(jsonObject.getString("uri"), Uri.parse(_contentUri));
                        recorderChannelsMap.put(jsonObject.getString("uri"), Uri.parse(_contentUri));

                        // Parsed Uri objects are compared, so the requested url must equal the
                        // stored "uri" string exactly. If several rows match, the last one wins.
                        if (realUri.equals(uri)) {
                            contentUri = Uri.parse(_contentUri);
                            Log.e(TAG, "contentUri:" + contentUri);
                            foundUri = contentUri;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error while reading JSON object", e);
                        e.printStackTrace();
                    }
                }
                channels.close();

                Log.e(TAG, "foundUri:" + foundUri);
                // Only a match leads to another open call, and that call now finds channelsMap set
                // and posts the tune. An unknown url loads the map and stops, so a missing channel
                // causes one reload per request rather than a loop.
                if (foundUri != null) {
                    tvPlayer.open(uriString);
                }
            } catch (Exception e) {
                Log.e(TAG, "getRealUri() : Exception: " + e);
            }


            return null;
        }
    }

    /**
     * Resolves a stream url to a channel uri and tunes it. With no map loaded, it loads one in the
     * background and the task calls back here. If the map is loaded but lacks the url, the map is
     * cleared and reloaded in case the channel list has changed.
     */
    @JavascriptInterface
    public void open(final String url) {
        Log.e(TAG, "OPEN Start uri content :" + url);
        if (channelsMap == null) {
            LoadTvInputTask task = new LoadTvInputTask(Utility.instance.activity);
            task.execute(url);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "url() :" + url);
                    Uri uri = channelsMap.get(url);
                    if (uri == null) {
                        channelsMap = null;
                        LoadTvInputTask task = new LoadTvInputTask(Utility.instance.activity);
                        task.execute(url);
                        return;
                    }
                    Log.e(TAG, "uri content :" + uri);

                    // References are compared: values come from a single map load, so a repeated
                    // url gives the same object and skips tune. After a reload the same channel
                    // maps to a new Uri object, so it is tuned again.
                    if (lastUri != uri && uri != null) {
                        Log.e(TAG, "OPENING uri content :" + uri);
                        tvView.tune(inputId, uri);
                        lastUri = uri;
                    }
                    // The view is made visible even when tune is skipped.
                    tvView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @JavascriptInterface
    public void openContentUrl(final String url) {
        openContentUrl(url, 0);
    }


    /**
     * Tunes a content uri directly. start_pos is in seconds and goes into the tune bundle as a
     * "start_pos" string in milliseconds. A null url or the string "undefined" (in any case) does
     * nothing.
     */
    @JavascriptInterface
    public void openContentUrl(final String url, final long start_pos) {
        if (url != null && !url.equalsIgnoreCase("undefined")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // reset runs on every call, before the lastUri checks below.
                    tvView.reset();

                    final Uri uri = Uri.parse(url);
                    Log.e(TAG, "uri content :" + uri);

                    Bundle bundle = new Bundle();
                    // Negative offsets clamp to zero: 90 becomes "90000" and -5 becomes "0".
                    long start_position = (start_pos < 0) ? 0 : start_pos;
                    bundle.putString("start_pos", String.valueOf(start_position * 1000));

                    // This branch handles the first tune after a stop. It sets lastUri to this
                    // same object, so the next check sees equal references and doesn't tune twice.
                    if (uri != null && lastUri == null) {
                        tvView.tune(inputId, uri, bundle);
                        lastUri = uri;
                    }
                    // Uri.parse builds a new Uri on each call, so when a previous uri is set this
                    // reference check succeeds and the call tunes.
                    if (lastUri != uri && uri != null) {
                        tvView.tune(inputId, uri, bundle);
                        lastUri = uri;
                    }

                    tvView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The last uri passed to tune, compared by reference in the open methods. Null, after stop or
     * stopAndKeepFrame, lets the next open tune even the same channel.
     */
    public Uri lastUri = null;

    /**
     * Not exposed to script. It takes an already resolved uri and tunes only when it is a
     * different object from lastUri.
     */
    public void openUri(final Uri uri) {
        if (uri == null) return;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "uri content :" + uri);
                if (lastUri != uri && uri != null) {
                    tvView.tune(inputId, uri);
                    lastUri = uri;
                }
                tvView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Tunes every time and leaves lastUri untouched, so a later open of the previously tracked uri
     * still treats it as current and skips tune.
     */
    @JavascriptInterface
    public void openUrl(final String url) {
        if (url == null) return;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "url content :" + url);
                Uri uri = Uri.parse(url);

                tvView.tune(inputId, uri);

                tvView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * The id is resolved through TVManager.getChannelUri; a null result leaves the current channel
     * playing but still shows the view.
     */
    @JavascriptInterface
    public void openChannelId(final String channelid) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Uri uri = TVManager.getChannelUri(channelid);
                if (lastUri != uri && uri != null) {
                    tvView.tune(inputId, uri);
                    lastUri = uri;
                }
                tvView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Expects JSON with integer x, y, width and height in pixels; x and y become left and top
     * margins in a FrameLayout. A missing key throws JSONException, which is printed and leaves
     * the layout unchanged. Only the view update is posted; parsing runs on the caller's thread.
     */
    @JavascriptInterface
    public void setDisplay(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            int x = jsonObject.getInt("x");
            int y = jsonObject.getInt("y");
            int w = jsonObject.getInt("width");
            int h = jsonObject.getInt("height");

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    w, h);
            params.setMargins(x, y, 0, 0);
            Log.d("setDisplay", "x: " + x + "y: " + y + "w: " + w + "h: " + h);
            runOnUiThread(new Runnable() {
                public void run() {
                    tvView.setLayoutParams(params);
                    tvView.invalidate();
                    tvView.forceLayout();
                    tvView.requestLayout();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * lastUri is cleared at once on the calling thread, so the next open retunes even the same
     * channel; resetting and hiding the view are posted.
     */
    @JavascriptInterface
    public void stop() {
        lastUri = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvView.reset();
                tvView.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void mute() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "muting");
                // Stream volume runs from 0 to 1, so mute sets silence and unmute sets full volume
                // rather than restoring an earlier level.
                tvView.setStreamVolume(0);
            }
        });
    }

    @JavascriptInterface
    public void unmute() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "unmuting");
                tvView.setStreamVolume(1);
            }
        });
    }

    /**
     * Only forgets lastUri. The view is neither reset nor hidden, so it keeps showing its last
     * frame, and the next open tunes again.
     */
    @JavascriptInterface
    public void stopAndKeepFrame() {
        lastUri = null;
    }

    /**
     * Script bridge calls arrive off the main thread and so are posted to it, while calls already
     * on the main thread run synchronously before this returns. A new Handler is created for each
     * post.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(runnable);
        }
    }

    /**
     * Runs the same channel scan as LoadTvInputTask, but blocking on the caller's thread and
     * without touching the maps. It returns the channel uri whose provider-data "uri" equals
     * contenturl, or null when nothing matches or the query fails.
     */
    public static Uri getContentURL(String contenturl) {
        final Uri uri = Uri.parse(contenturl);
        Uri foundUri = null;

        try {
            String inputId = "com.technicolor.android.dtvinput/.DtvInputService";
            Uri channelsUri = TvContract.buildChannelsUriForInput(inputId);
            Cursor channels = Utility.instance.activity.getContentResolver().query(channelsUri, null, null, null, null);
            Log.e(TAG, "ContentURLTask : channelsUri:" + channelsUri + " getCount :" + channels.getCount());

            Uri contentUri = null;
            while (channels.moveToNext()) {
                String json = channels.getString(channels.getColumnIndex(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA));
                if (json == null) continue;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Uri realUri = Uri.parse(jsonObject.getString("uri"));
                    Log.e(TAG, "ContentURLTask : getRealUri() :" + realUri);
                    int _id = Integer.parseInt(channels.getString(channels.getColumnIndex(TvContract.Channels._ID)));
                    String _contentUri = TvContract.buildChannelUri(_id).toString();
                    if (realUri.equals(uri)) {
                        contentUri = Uri.parse(_contentUri);
                        Log.e(TAG, "ContentURLTask : contentUri:" + contentUri);
                        foundUri = contentUri;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "ContentURLTask : Error while reading JSON object", e);
                    e.printStackTrace();
                }
            }
            channels.close();

            Log.e(TAG, "ContentURLTask : foundUri:" + foundUri);
            if (foundUri != null) {
                return foundUri;
            }
        } catch (Exception e) {
            Log.e(TAG, "ContentURLTask : getRealUri() : Exception: " + e);
        }
        return null;
    }

    @JavascriptInterface
    public long getPosition() {
        return currentPosition;
    }

    @JavascriptInterface
    public long getStartPosition() {
        return startPosition;
    }

    @JavascriptInterface
    public void setStartPosition(long start) {
        startPosition = start;
    }

    @JavascriptInterface
    public long getDuration() {
        return duration;
    }

    /**
     * position is passed to timeShiftSeekTo unchanged, on the same millisecond scale that
     * getPosition reports.
     */
    @JavascriptInterface
    public void setPosition(long position) {
        Log.e(TAG, "seek: " + position);
        tvView.timeShiftSeekTo(position);
    }

    @JavascriptInterface
    public int getSpeed() {
        return speed;
    }

    /**
     * Because speed is an int, only whole rates can be requested: 2 plays at double rate and 0
     * stalls playback. The stored value also decides what togglePause does next.
     */
    @JavascriptInterface
    public void setSpeed(int speed) {
        Log.d(TAG, "setSpeed: " + speed);
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(speed);
        this.speed = speed;
        tvView.timeShiftSetPlaybackParams(params);
    }

    private void setPlayingSpeed(int speed) {
        this.speed = speed;
    }

    @JavascriptInterface
    public void togglePause() {

        // Only speed 1 counts as playing: play() sets 1 and pause() 0, so the toggle follows
        // them and the last setSpeed value, and the initial 0 means play first.
        if (speed == 1) {
            pause();
        } else {
            play();
        }


    }

    @JavascriptInterface
    public void play() {
        Log.d(TAG, "playing now");
        tvView.timeShiftResume();
        setPlayingSpeed(1);

    }

    @JavascriptInterface
    public void pause() {
        Log.d(TAG, "pausing now");
        tvView.timeShiftPause();
        setPlayingSpeed(0);

    }

    /**
     * Builds a JSON array of {pid, desc, language} objects. org.json drops a key whose value is
     * null, so a track without a description has no "desc". Any exception, such as from a null
     * track list, is swallowed, returning the entries gathered so far, e.g. "[]".
     */
    @JavascriptInterface
    public String getAudioTracks() {
        JSONArray jsonArray = new JSONArray();
        try {
            List<TvTrackInfo> audioTracks = tvView.getTracks(TvTrackInfo.TYPE_AUDIO);
            for (TvTrackInfo audtrack : audioTracks) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pid", audtrack.getId());
                    jsonObject.put("desc", audtrack.getDescription());
                    jsonObject.put("language", audtrack.getLanguage());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        return jsonArray.toString();
    }

    /**
     * Same shape and error handling as getAudioTracks, for subtitle tracks.
     */
    @JavascriptInterface
    public String getSubtitleTracks() {
        JSONArray jsonArray = new JSONArray();
        try {
            List<TvTrackInfo> subTracks = tvView.getTracks(TvTrackInfo.TYPE_SUBTITLE);
            for (TvTrackInfo subtrack : subTracks) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pid", subtrack.getId());
                    jsonObject.put("desc", subtrack.getDescription());
                    jsonObject.put("language", subtrack.getLanguage());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return jsonArray.toString();
    }

    /**
     * Captions are switched on before selecting, so a chosen subtitle track is also shown.
     */
    @JavascriptInterface
    public void setSubtitleTrack(String trackId) {
        tvView.setCaptionEnabled(true);
        tvView.selectTrack(TvTrackInfo.TYPE_SUBTITLE, trackId);
    }

    /**
     * Returns {"pid": id}. With no selected track the id is null, org.json drops the key, and the
     * result is "{}".
     */
    @JavascriptInterface
    public String getSelectedAudioTrack() {
        String id = tvView.getSelectedTrack(TvTrackInfo.TYPE_AUDIO);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public String getSelectedSubtitleTrack() {
        String id = tvView.getSelectedTrack(TvTrackInfo.TYPE_SUBTITLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void setAudioTrack(String trackId) {
        tvView.selectTrack(TvTrackInfo.TYPE_AUDIO, trackId);
    }

    /**
     * Only "true", in any case, enables captions and any other string disables them; a null state
     * throws.
     */
    @JavascriptInterface
    public void setSubtitleState(String state) {
        tvView.setCaptionEnabled(state.equalsIgnoreCase("true"));
    }

}
