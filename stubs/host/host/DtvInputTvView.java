package host;

import android.database.Cursor;
import android.media.PlaybackParams;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the set-top box's DTV input as a TvView shows it: Robolectric has no tv_input
 * service, so TvView.tune would reach no input. Tuned to a channel or recorded program (a TV provider
 * row, see TvProvider) or to a stream URI (a VOD session's), it reports the broadcast's tracks and
 * video available on the main looper (video unavailable for a row that does not exist), and keeps a
 * time-shift buffer: live from the tune (a recording from its "start_pos"), paused, resumed, sought
 * and sped up by the TvView calls, its positions reported on each change and each second of playing.
 */
@Implements(TvView.class)
public class DtvInputTvView extends ShadowViewGroup {

    public static final String INPUT_ID = "com.technicolor.android.dtvinput/.DtvInputService";

    /** What the stand-in broadcast carries: Arabic and English audio, English subtitles. */
    private static final List<TvTrackInfo> TRACKS = Arrays.asList(
            new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "a1").setLanguage("ara").setDescription("Arabic").build(),
            new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "a2").setLanguage("eng").setDescription("English").build(),
            new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, "s1").setLanguage("eng").setDescription("English").build());

    private static final long EPOCH = System.currentTimeMillis() - SystemClock.uptimeMillis();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::reportPositions;
    private final Map<Integer, String> selected = new HashMap<>();
    private TvView.TvInputCallback callback;
    private TvView.TimeShiftPositionCallback positionCallback;

    /** What is tuned (null after reset), the volume and whether captions show. */
    public Uri tunedUri;
    public float volume = 1;
    public boolean captionEnabled;

    private boolean live;
    private long startPosition;
    private long anchorPosition;
    private long anchorTime;
    private float speed;

    @Implementation
    protected void setCallback(TvView.TvInputCallback callback) {
        this.callback = callback;
    }

    @Implementation
    protected void setTimeShiftPositionCallback(TvView.TimeShiftPositionCallback callback) {
        positionCallback = callback;
    }

    @Implementation
    protected void setStreamVolume(float volume) {
        this.volume = volume;
    }

    @Implementation
    protected void setCaptionEnabled(boolean enabled) {
        captionEnabled = enabled;
    }

    @Implementation
    protected void tune(String inputId, Uri uri) {
        tune(inputId, uri, null);
    }

    @Implementation
    protected void tune(String inputId, Uri uri, Bundle params) {
        resetInput();
        tunedUri = uri;
        String startPos = params == null ? null : params.getString("start_pos");
        handler.post(() -> {
            if (tunedUri != uri || callback == null) {
                return;
            }
            if (!INPUT_ID.equals(inputId)) {
                callback.onConnectionFailed(inputId);
            } else if (!exists(uri)) {
                callback.onVideoUnavailable(inputId, TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);
            } else {
                live = startPos == null;
                startPosition = live ? now() : 0;
                selected.put(TvTrackInfo.TYPE_AUDIO, "a1");
                callback.onTracksChanged(inputId, TRACKS);
                callback.onVideoAvailable(inputId);
                move(live ? now() : Long.parseLong(startPos), 1);
            }
        });
    }

    @Implementation(methodName = "reset") // ShadowView has a static reset()
    protected void resetInput() {
        tunedUri = null;
        speed = 0;
        selected.clear();
        handler.removeCallbacks(tick);
    }

    @Implementation
    protected List<TvTrackInfo> getTracks(int type) {
        if (tunedUri == null) {
            return null;
        }
        List<TvTrackInfo> tracks = new ArrayList<>();
        for (TvTrackInfo track : TRACKS) {
            if (track.getType() == type) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    @Implementation
    protected String getSelectedTrack(int type) {
        return selected.get(type);
    }

    @Implementation
    protected void selectTrack(int type, String trackId) {
        selected.put(type, trackId);
        handler.post(() -> callback.onTrackSelected(INPUT_ID, type, trackId));
    }

    @Implementation
    protected void timeShiftPause() {
        move(position(), 0);
    }

    @Implementation
    protected void timeShiftResume() {
        move(position(), 1);
    }

    @Implementation
    protected void timeShiftSeekTo(long timeMs) {
        move(Math.max(timeMs, startPosition), speed);
    }

    @Implementation
    protected void timeShiftSetPlaybackParams(PlaybackParams params) {
        move(position(), params.getSpeed());
    }

    /** The playing position: where the last change left it plus the time played since, at its speed. */
    private long position() {
        long position = anchorPosition + (long) ((now() - anchorTime) * speed);
        return live ? Math.min(position, now()) : position;
    }

    private void move(long position, float newSpeed) {
        anchorPosition = position;
        anchorTime = now();
        speed = newSpeed;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void reportPositions() {
        if (tunedUri == null || positionCallback == null) {
            return;
        }
        positionCallback.onTimeShiftStartPositionChanged(INPUT_ID, startPosition);
        positionCallback.onTimeShiftCurrentPositionChanged(INPUT_ID, position());
        if (speed != 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    private static boolean exists(Uri uri) {
        if (!TvContract.AUTHORITY.equals(uri.getAuthority())) {
            return true;
        }
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return row != null && row.moveToFirst();
        }
    }

    /** The input's wall-clock time: it moves with the host's clock (Robolectric's, which the runs advance). */
    static long now() {
        return EPOCH + SystemClock.uptimeMillis();
    }
}
