// Stand-in for the third-party player SDK (its player can't be had here): the controller behind a
// PlayerView. It fetches the opened stream's manifest (StreamManifest) for its tracks, qualities and
// duration, keeps the playback position on a clock while playing and tells its listeners on the main
// thread; it does not decode media. What ad loaders report through its AdInterface goes to the log.
package com.branovex.android.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.logutils.Log;
import com.branovex.subtitles.presentation.SubtitlesStyle;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Controls the playback of one content at a time. Listeners and request modifiers stay across
 * {@link #release()}; {@link #destroy()} ends the controller. Positions and durations are in ms.
 */
public class PlayerController {

    private static final String TAG = "PlayerController";

    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_START_PLAYING = "INTENT_START_PLAYING";
    public static final String INTENT_POSITION_TO_PLAY = "INTENT_POSITION_TO_PLAY";
    public static final String INTENT_ENABLE_LOOPING = "INTENT_ENABLE_LOOPING";
    public static final String INTENT_CONTENT_TYPE = "INTENT_CONTENT_TYPE";
    public static final String INTENT_DRM_CONFIGURATION = "INTENT_DRM_CONFIGURATION";
    public static final String INTENT_ABR_CONFIGURATION = "INTENT_ABR_CONFIGURATION";
    public static final String INTENT_LIVE_CONFIGURATION = "INTENT_LIVE_CONFIGURATION";

    /**
     * Playback states reported through {@link PlayerListener#onStateChanged(State)}.
     */
    public enum State {
        Idle,
        Buffering,
        Playing,
        Pausing,
        Finished
    }

    /**
     * What an ad loader tells the controller about the ads it plays.
     */
    public interface AdInterface {

        void adStarted(Ad ad);

        void adCompleted();

        void adSkipped();

        void adError(BranovexPlayerException exception);
    }

    /**
     * A network request the player is about to make.
     */
    public static class Request {

        public final String url;

        /**
         * The request type, as used by NetworkConfiguration (0 is the manifest).
         */
        public final int type;

        public final Map<String, String> headers = new HashMap<>();

        public Request(String url, int type) {
            this.url = url;
            this.type = type;
        }
    }

    /**
     * Changes requests before they are made.
     */
    public interface RequestModifier {

        Request modify(Request request);
    }

    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final List<RequestModifier> requestModifiers = new CopyOnWriteArrayList<>();
    private final AdInterface adInterface = new AdInterfaceImpl();
    private final Player player = new ControllerPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable endOfContent = this::onEndOfContent;

    private final List<VideoTrackQuality> videoQualities = new ArrayList<>();
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private VideoTrackQuality videoQuality;
    private AudioTrack audioTrack;
    private SubtitleTrack subtitleTrack;

    private PlayerConfig config;
    private State state = State.Idle;
    private boolean playWhenReady;
    /**
     * The position when the clock started, or the position while it is stopped.
     */
    private long positionMs;
    /**
     * SystemClock.elapsedRealtime() when the clock started, -1 while it is stopped.
     */
    private long clockStartMs = -1;
    /**
     * Counts opens, so a manifest that arrives after its content was closed is dropped.
     */
    private int openCount;
    private boolean prepared;
    private boolean live;
    private int videoWidth;
    private int videoHeight;
    /**
     * Told when the video size changes (the PlayerView lays the video out again).
     */
    Runnable videoSizeListener;
    private long durationMs = C.TIME_UNSET;
    private float playbackSpeed = 1f;
    private boolean speedReported;
    private boolean destroyed;

    private SubtitlesStyle subtitlesStyle;
    private AnalyticsMetaData analyticsMetaData;
    private AnalyticsSession analyticsSession;

    /**
     * Created by {@link PlayerView}. Each registered PlayerPlugin is handed the new controller.
     */
    PlayerController() {
        for (PlayerPlugin plugin : PlayerSDK.getPlayerPlugins()) {
            plugin.onPlayerControllerCreated(this);
        }
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener == null) {
            throw new NullPointerException("NULL listener is not permitted");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addRequestModifier(RequestModifier modifier) {
        if (modifier == null) {
            throw new NullPointerException("NULL request modifier is not permitted");
        }
        requestModifiers.add(modifier);
    }

    /**
     * Opens the content described by the bundle (the INTENT_* keys). The controller buffers while
     * it fetches the manifest, then plays if INTENT_START_PLAYING or {@link #play()} asked for it.
     * A stream that can't be had is reported through
     * {@link PlayerListener#onFatalErrorOccurred(BranovexPlayerException)}.
     *
     * @throws IllegalArgumentException when the bundle has no INTENT_URL.
     * @throws IllegalStateException after {@link #destroy()}.
     */
    public void open(Bundle bundle) {
        if (destroyed) {
            throw new IllegalStateException("PlayerController has been destroyed");
        }
        PlayerConfig newConfig = PlayerConfig.fromBundle(bundle);
        if (newConfig.url == null) {
            throw new IllegalArgumentException("No " + INTENT_URL + " in the bundle");
        }
        clearContent();
        config = newConfig;
        playWhenReady = newConfig.startPlaying;
        setState(State.Buffering);
        final int open = ++openCount;
        final List<RequestModifier> modifiers = new ArrayList<>(requestModifiers);
        new Thread(() -> {
            try {
                StreamManifest manifest = StreamManifest.load(newConfig.url, modifiers);
                mainHandler.post(() -> onManifest(open, manifest));
            } catch (BranovexPlayerException e) {
                mainHandler.post(() -> onStreamError(open, e));
            }
        }, "PlayerController-manifest").start();
    }

    private void onManifest(int open, StreamManifest manifest) {
        if (open != openCount) {
            return;
        }
        prepared = true;
        live = manifest.live;
        durationMs = manifest.durationMs;
        videoQualities.addAll(manifest.videoQualities);
        audioTracks.addAll(manifest.audioTracks);
        subtitleTracks.addAll(manifest.subtitleTracks);
        audioTrack = manifest.defaultAudioTrack;
        subtitleTrack = manifest.defaultSubtitleTrack;
        AbrConfiguration abr = config.abrConfiguration;
        if (abr != null && abr.initialTrackSelectionEnabled) {
            for (VideoTrackQuality quality : videoQualities) {
                if (quality.getTrackIndex() == abr.initialTrackIndex) {
                    videoQuality = quality;
                }
            }
        }
        // Live content starts at the live edge unless a start position is given.
        if (config.positionToPlayMs != C.TIME_UNSET) {
            positionMs = Math.max(0, config.positionToPlayMs);
        } else if (live && durationMs != C.TIME_UNSET) {
            LiveConfiguration liveConfiguration = config.liveConfiguration;
            long latencyMs = liveConfiguration != null && liveConfiguration.liveEdgeLatencyMs != C.TIME_UNSET
                    ? liveConfiguration.liveEdgeLatencyMs : 0;
            positionMs = Math.max(0, durationMs - latencyMs);
        }
        if (durationMs != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
            final long duration = durationMs;
            notifyListeners(listener -> listener.onDurationChanged(duration));
            notifyListeners(listener -> listener.onSeekRangeChanged(0, duration));
        }
        updateVideoSize();
        if (playWhenReady) {
            startClock();
        } else {
            setState(State.Pausing);
        }
    }

    private void onStreamError(int open, BranovexPlayerException error) {
        if (open != openCount) {
            return;
        }
        Log.e(TAG, error.getMessage() + ": " + error.getCauseMessage());
        notifyListeners(listener -> listener.onFatalErrorOccurred(error));
        release();
    }

    /**
     * Plays the opened content, once its manifest is read. Does nothing when nothing is opened.
     */
    public void play() {
        if (config == null) {
            return;
        }
        playWhenReady = true;
        if (prepared && clockStartMs < 0) {
            startClock();
        }
    }

    public void pause() {
        if (config == null) {
            return;
        }
        playWhenReady = false;
        stopClock();
        if (state == State.Playing || state == State.Buffering) {
            setState(State.Pausing);
        }
    }

    /**
     * Closes the opened content and goes back to idle. The controller can open content again.
     */
    public void release() {
        openCount++;
        clearContent();
        setState(State.Idle);
    }

    /**
     * Releases the controller for good: listeners and request modifiers are dropped and
     * {@link #open(Bundle)} is refused from now on.
     */
    public void destroy() {
        release();
        listeners.clear();
        requestModifiers.clear();
        destroyed = true;
    }

    public State getState() {
        return state;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * The position, running on while playing. Live content runs on past its window.
     */
    public long getPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        if (!live && durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    /**
     * The duration, {@link C#TIME_UNSET} while unknown.
     */
    public long getDuration() {
        return durationMs;
    }

    /**
     * Seeks in the opened content. The position is clamped to 0 and, when known, the duration.
     */
    public void setPosition(long position) {
        if (config == null) {
            return;
        }
        long target = Math.max(0, position);
        if (durationMs != C.TIME_UNSET && target > durationMs) {
            target = durationMs;
        }
        positionMs = target;
        if (clockStartMs >= 0) {
            startClock();
        }
        final long seekTo = target;
        notifyListeners(listener -> listener.onSeekTo(seekTo));
        notifyListeners(PlayerListener::onSeekCompleted);
    }

    public List<VideoTrackQuality> getVideoQualities() {
        return Collections.unmodifiableList(videoQualities);
    }

    /**
     * The chosen quality, or null when ABR chooses.
     */
    public VideoTrackQuality getVideoQuality() {
        return videoQuality;
    }

    /**
     * Chooses a quality; null gives the choice back to ABR.
     */
    public void setVideoQuality(VideoTrackQuality quality) {
        this.videoQuality = quality;
        updateVideoSize();
    }

    public List<AudioTrack> getAudioTracks() {
        return Collections.unmodifiableList(audioTracks);
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(AudioTrack track) {
        this.audioTrack = track;
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return Collections.unmodifiableList(subtitleTracks);
    }

    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }

    /**
     * Chooses a subtitle track; null turns subtitles off.
     */
    public void setSubtitleTrack(SubtitleTrack track) {
        this.subtitleTrack = track;
    }

    public void setSubtitlesStyle(SubtitlesStyle style) {
        this.subtitlesStyle = style;
    }

    public void setAnalyticsMetaData(AnalyticsMetaData metaData) {
        this.analyticsMetaData = metaData;
    }

    public AnalyticsMetaData getAnalyticsMetaData() {
        return analyticsMetaData;
    }

    /**
     * The analytics session attached to this controller, or null.
     */
    public AnalyticsSession getAnalyticsSession() {
        return analyticsSession;
    }

    public void setAnalyticsSession(AnalyticsSession session) {
        this.analyticsSession = session;
    }

    /**
     * What ad loaders report ads through. Never null.
     */
    public AdInterface getAdInterface() {
        return adInterface;
    }

    /**
     * The player as ad loaders see it.
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * The media source of the content in the given configuration (without ads).
     */
    public MediaSource createContentMediaSource(PlayerConfig config, PlayerPlugin plugin) {
        final Uri uri = config.url != null ? Uri.parse(config.url) : null;
        return () -> uri;
    }

    private void clearContent() {
        stopClock();
        config = null;
        prepared = false;
        live = false;
        playWhenReady = false;
        positionMs = 0;
        durationMs = C.TIME_UNSET;
        speedReported = false;
        videoQualities.clear();
        audioTracks.clear();
        subtitleTracks.clear();
        videoQuality = null;
        audioTrack = null;
        subtitleTrack = null;
    }

    int getVideoWidth() {
        return videoWidth;
    }

    int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Starts the clock at the current position, plays, and reports the speed once per content.
     */
    private void startClock() {
        if (state == State.Finished && positionMs == durationMs) {
            positionMs = 0;
        }
        mainHandler.removeCallbacks(endOfContent);
        clockStartMs = SystemClock.elapsedRealtime();
        if (!live && durationMs != C.TIME_UNSET) {
            mainHandler.postDelayed(endOfContent, durationMs - positionMs);
        }
        setState(State.Playing);
        if (!speedReported) {
            speedReported = true;
            notifyListeners(listener -> listener.onSpeedChanged(playbackSpeed));
        }
    }

    private void stopClock() {
        positionMs = getPosition();
        clockStartMs = -1;
        mainHandler.removeCallbacks(endOfContent);
    }

    /**
     * The end of the content: it starts again when looping, else playback finishes.
     */
    private void onEndOfContent() {
        if (config != null && config.enableLooping) {
            positionMs = 0;
            startClock();
        } else {
            stopClock();
            setState(State.Finished);
        }
    }

    /**
     * The video size is the chosen quality's, or the best one's while ABR chooses.
     */
    private void updateVideoSize() {
        VideoTrackQuality shown = videoQuality;
        for (VideoTrackQuality quality : videoQualities) {
            if (shown == null || (videoQuality == null && quality.getBitrate() > shown.getBitrate())) {
                shown = quality;
            }
        }
        int width = shown != null ? shown.getWidth() : 0;
        int height = shown != null ? shown.getHeight() : 0;
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            notifyListeners(listener -> listener.onVideoSizeChanged(width, height, 1f));
            if (videoSizeListener != null) {
                mainHandler.post(videoSizeListener);
            }
        }
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        notifyListeners(listener -> listener.onStateChanged(newState));
    }

    /**
     * Calls the listeners on the main thread: right away there, else posted.
     */
    private void notifyListeners(Consumer<PlayerListener> call) {
        Runnable notify = () -> {
            for (PlayerListener listener : listeners) {
                call.accept(listener);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mainHandler.post(notify);
        }
    }

    private final class AdInterfaceImpl implements AdInterface {

        private Ad currentAd;

        @Override
        public void adStarted(Ad ad) {
            currentAd = ad;
            Log.i(TAG, "Ad started: " + ad.id + " at position " + ad.position);
        }

        @Override
        public void adCompleted() {
            Log.i(TAG, "Ad completed: " + (currentAd != null ? currentAd.id : null));
            currentAd = null;
        }

        @Override
        public void adSkipped() {
            Log.i(TAG, "Ad skipped: " + (currentAd != null ? currentAd.id : null));
        }

        @Override
        public void adError(BranovexPlayerException exception) {
            Log.e(TAG, "Ad error: " + exception.getMessage());
            notifyListeners(listener -> listener.onError(exception));
        }
    }

    private final class ControllerPlayer implements Player {

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }
    }
}
