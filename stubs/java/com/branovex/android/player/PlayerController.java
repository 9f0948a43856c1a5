// Stand-in for the third-party player SDK (its player can't be had here): the controller behind a
// PlayerView. It keeps plain playback state and tells its listeners; it does not load or decode
// media.
package com.branovex.android.player;

import android.net.Uri;
import android.os.Bundle;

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

/**
 * Controls the playback of one content at a time. Listeners and request modifiers stay across
 * {@link #release()}; {@link #destroy()} ends the controller.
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

    private final List<VideoTrackQuality> videoQualities = new ArrayList<>();
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private VideoTrackQuality videoQuality;
    private AudioTrack audioTrack;
    private SubtitleTrack subtitleTrack;

    private PlayerConfig config;
    private State state = State.Idle;
    private boolean playWhenReady;
    private long positionMs;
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
     * Opens the content described by the bundle (the INTENT_* keys). The controller buffers, and
     * plays once {@link #play()} is called.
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
        positionMs = newConfig.positionToPlayMs != C.TIME_UNSET ? Math.max(0, newConfig.positionToPlayMs) : 0;
        setState(State.Buffering);
    }

    /**
     * Plays the opened content. Does nothing when nothing is opened.
     */
    public void play() {
        if (config == null) {
            return;
        }
        playWhenReady = true;
        if (state == State.Finished) {
            positionMs = 0;
        }
        setState(State.Playing);
        // The speed is reported once playback of the opened content starts.
        if (!speedReported) {
            speedReported = true;
            for (PlayerListener listener : listeners) {
                listener.onSpeedChanged(playbackSpeed);
            }
        }
    }

    public void pause() {
        if (config == null) {
            return;
        }
        playWhenReady = false;
        if (state == State.Playing || state == State.Buffering) {
            setState(State.Pausing);
        }
    }

    /**
     * Closes the opened content and goes back to idle. The controller can open content again.
     */
    public void release() {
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

    public long getPosition() {
        return positionMs;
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
        for (PlayerListener listener : listeners) {
            listener.onSeekTo(target);
        }
        for (PlayerListener listener : listeners) {
            listener.onSeekCompleted();
        }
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
        config = null;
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

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (PlayerListener listener : listeners) {
            listener.onStateChanged(newState);
        }
    }

    private final class AdInterfaceImpl implements AdInterface {

        private Ad currentAd;

        @Override
        public void adStarted(Ad ad) {
            currentAd = ad;
        }

        @Override
        public void adCompleted() {
            currentAd = null;
        }

        @Override
        public void adSkipped() {
            Log.i(TAG, "Ad skipped: " + (currentAd != null ? currentAd.id : null));
        }

        @Override
        public void adError(BranovexPlayerException exception) {
            for (PlayerListener listener : listeners) {
                listener.onError(exception);
            }
        }
    }

    private final class ControllerPlayer implements Player {

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }
    }
}
