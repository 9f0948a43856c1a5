/*
 * Wraps a PlayerView and its PlayerController as an AbstractPlayer, turning controller callbacks
 * into JSON events sent through Utility.instance. Each open() stops the previous session, builds a
 * Bundle from the URL, DRM settings, analytics metadata, start position, ABR and live settings,
 * then hands it to the controller and starts playback. Positions and durations leave this class in
 * seconds and reach the controller multiplied by 1000. Track and quality lists go out as JSON
 * strings, and a quality picked through setQuality is fed back into the ABR settings of later
 * opens.
 */
package com.mivanix.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.AbrConfiguration;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.LiveConfiguration;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.sdk.youbora.YouboraPlugin;
import com.branovex.subtitles.presentation.SubtitlesStyle;
import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.views.home.HomeView;
import com.npaw.youbora.lib6.plugin.Options;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player backed by the branovex PlayerController. It reports playback to Utility.instance as
 * events named eventPrefix plus a suffix, and keeps state that outlives each open(): the chosen
 * quality index, the open time and the seekable range.
 */
public class PrestoPlayerEx extends AbstractPlayer implements PlayerListener {

    public static final String MP4 = ".mp4";
    public static final String M4A = ".m4a";
    public static final String MP3 = ".mp3";

    private static final String TAG = "PrestoPlayer";

    private PlayerController mPlayerController;
    private PlayerView mPlayerView;

    /**
     * Cancelled by stop(), release() and seekTo(); nothing in this class starts it.
     */
    private Timer mProgressTimer = null;

    /**
     * Wall-clock millis set after open(path, loop, isBackground); getPosition subtracts the time
     * since then in live mode.
     */
    private long mOpenTime;
    /**
     * Width of the last reported seek window, in controller units, exactly as onSeekRangeChanged
     * computed it.
     */
    private long seekableRange;
    /**
     * Track index of the quality last picked through setQuality, or -1 when none is picked; open()
     * uses it as the initial ABR selection.
     */
    private int mLastVideoQualityIndex = -1;
    /**
     * Rebuilt on every open(), so no setting carries over from an earlier session.
     */
    private Bundle bundle;
    /**
     * Updated only by play, pause, stop, seekTo and openAudio, and apart from openAudio only when
     * a delegate is set, so it can lag behind the controller.
     */
    private PlayerState mCurrentState;
    /**
     * Makes getPosition report the full duration in live mode; openAudio and pause both set it to
     * false.
     */
    private boolean mForceLiveMode;

    /**
     * setupPlayerView runs here so that mPlayerView and mPlayerController exist before any other
     * method uses them.
     */
    public PrestoPlayerEx(Context context) {
        super(context);
        setupPlayerView();
    }


    @Override
    public void onFatalErrorOccurred(BranovexPlayerException e) {
        // Fatal errors are both logged and sent to the app as an ERROR event; onError below only
        // logs.
        e.printStackTrace();
        if (Utility.instance != null) {

            // The code entry is optional, so the "code" key is left out of the message when the
            // error data has none.
            Object errorCode = e.getErrorData().get("code");
            String errorMessage = e.getCauseMessage();

            JSONObject message = new JSONObject();
            if (errorCode != null) JSONHelper.put(message, "code", errorCode.toString());
            JSONHelper.put(message, "message", errorMessage);
            Utility.instance.dispatchEventName(this.eventPrefix + "ERROR", message);
        }
    }

    @Override
    public void onError(BranovexPlayerException e) {
        e.printStackTrace();
    }

    private void setRequestModifier() {
        if (mPlayerController != null) {
            // The lambda reads mIsDash on each request rather than at registration, so after a
            // later open() the header follows the new stream type: "dash_cenc" for DASH,
            // "hls_cbcs" otherwise.
            mPlayerController.addRequestModifier(request -> {
                String drm = "dash_cenc";
                if (!mIsDash) drm = "hls_cbcs";
                request.headers.put("X-Media-Type", drm);
                return request;
            });
        }
    }

    @Override
    public void onStateChanged(PlayerController.State state) {

        Log.d(TAG, "onStateChanged: " + state);

        Log.d(TAG, "onStateChanged - state: " + state);
        if (Utility.instance != null) {
            // Maps controller states to numeric codes: Playing 0, Idle 1, Buffering 2, Pausing 3,
            // Finished 4. Any other state keeps -1, and the event is still dispatched.
            int playbackState = -1; // unknown state
            if (state == PlayerController.State.Buffering) {
                playbackState = 2; // buffering
            }
            if (state == PlayerController.State.Idle) {
                playbackState = 1; // idle
            }
            if(state == PlayerController.State.Finished){
                playbackState = 4; //  finished playing media.

                // Only when the home view is on top is it cast to HomeView; finishing shows the
                // hero title again and playing hides it.
                if(MyApplication.sharedInstance.isHomeViewActive()) {
                    ((HomeView) MyApplication.sharedInstance.getTopView()).hideHeroContentTitle(false);
                }
            }
            if (state == PlayerController.State.Playing) {
                playbackState = 0; // is playing
                if(MyApplication.sharedInstance.isHomeViewActive()){
                    ((HomeView)MyApplication.sharedInstance.getTopView()).hideHeroContentTitle(true);
                }
            }
            if (state == PlayerController.State.Pausing) {
                playbackState = 3; // paused
            }

            JSONObject data = new JSONObject();
            try {
                data.put("playbackState", playbackState);
                // Always sent as true, whatever the controller's own play-when-ready flag is.
                data.put("playWhenReady", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utility.instance.dispatchEventName(this.eventPrefix + "STATE_CHANGED", data);
        }
    }

    @Override
    public void onPlayerModelChanged() {

    }

    @Override
    public void onSeekCompleted() {

    }

    @Override
    public void onSeekTo(long position) {
        Log.d(TAG, "onSeekTo: " + position);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(TAG, "onVideoSizeChanged: " + width);
    }

    @Override
    public void onSeekRangeChanged(long from, long to) {
        Log.d(TAG, "onSeekRangeChanged: " + from);
        // Stores the window width, not its bounds; for example from 10000 to 70000 gives 60000.
        seekableRange = to - from;
    }

    @Override
    public void onPlaybackPositionChanged(long position) {
        Log.d(TAG, "onPlaybackPositionChanged: " + position);
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean live) {
        Log.d(TAG, "onPlaybackPositionChanged: " + live);
    }

    @Override
    public void onVideoKeyStatusChanged(List<VideoTrackQuality> videoQualities) {

    }

    @Override
    public void onDurationChanged(long duration) {
        Log.d(TAG, "onPlaybackPositionChanged: " + duration);
    }

    @Override
    public void onSpeedChanged(float playbackSpeed) {
        Log.d(TAG, "onPlaybackPositionChanged: " + playbackSpeed);
        // open() hides the view before loading, and it is shown again only once playback runs at
        // normal speed 1.0.
        if (playbackSpeed == 1.0f) {
            mPlayerView.setVisible(true);
        }
    }

    @Override
    public void onFullyBuffered() {
        Log.d(TAG, "onFullyBuffered: ");
    }

    public void setupPlayerView() {
        // The old view is removed first, so calling this again leaves only one PlayerView
        // attached.
        if (mPlayerView != null) {
            removeView(mPlayerView);
        }
        mPlayerView = new PlayerView(getContext());
        addView(mPlayerView);
        mPlayerController = mPlayerView.getPlayerController();
        // The request modifier and the listener attach to the new controller; a controller taken
        // from an earlier view keeps its own.
        setRequestModifier();
        mPlayerController.addPlayerListener(this);
    }

    @Override
    public void openHLSAd(String url) {
        // Ads reuse the normal open path, only under the "AD_" event prefix.
        open(url, "AD_");
    }

    @Override
    public void open(String url, String eventPrefix) {
        open(url, eventPrefix, false);
    }

    @Override
    public void open(String url,  String eventPrefix,  boolean loop) {
        open(url, eventPrefix, loop, false);
    }

    public void open(String url, String eventPrefix,  boolean loop, boolean isBackground) {
        // stop() must come first: it releases the controller and clears eventPrefix and
        // isBackground, so the new values are set only after it.
        stop();
        mIsAudio = Tools.isAudioUrl(url);
        this.eventPrefix = eventPrefix;
        this.mIsDash = url.contains(".mpd");

        bundle = new Bundle();
        bundle.putString("INTENT_URL", url);
        bundle.putBoolean("INTENT_ENABLE_LOOPING", loop);
        // Audio URLs get type 3; anything else gets -1 and leaves detection to the player.
        bundle.putInt("INTENT_CONTENT_TYPE", getContentType());
        mPlayerView.setVisible(false);

        if (drmConfiguration != null) {
            // isProduction picks the production or the staging license host; the missing key
            // counts as false and uses staging.
            DrmTodayConfiguration.Builder builder = new DrmTodayConfiguration.Builder(
                    (drmConfiguration.optBoolean("isProduction") ? "https://lic.drmtoday.com" : "https://lic.staging.drmtoday.com"),
                    drmConfiguration.optString("userId"),
                    drmConfiguration.optString("sessionId"),
                    drmConfiguration.optString("merchant"),
                    null,
                    Drm.BestAvailable
            );
            DrmTodayConfiguration configuration = builder.get();
            bundle.putParcelable("INTENT_DRM_CONFIGURATION", configuration);
        }

        if (metadataOptions != null) {
            Options options = new Options();
            // optString returns an empty string for absent keys, so each option is set only when
            // the JSON carries a non-empty value.
            if (!metadataOptions.optString("playbackType").isEmpty()) options.setContentPlaybackType(metadataOptions.optString("playbackType"));
            if (!metadataOptions.optString("package").isEmpty()) options.setContentPackage(metadataOptions.optString("package"));
            if (!metadataOptions.optString("type").isEmpty()) options.setContentType(metadataOptions.optString("type"));
            if (!metadataOptions.optString("channelName").isEmpty()) options.setContentChannel(metadataOptions.optString("channelName"));
            if (!metadataOptions.optString("programName").isEmpty()) options.setProgram(metadataOptions.optString("programName"));
            if (!metadataOptions.optString("contentTitle").isEmpty()) options.setContentTitle(metadataOptions.optString("contentTitle"));
            if (!metadataOptions.optString("contentId").isEmpty()) options.setContentId(metadataOptions.optString("contentId"));
            if (!metadataOptions.optString("contentSeason").isEmpty()) options.setContentSeason(metadataOptions.optString("contentSeason"));
            if (!metadataOptions.optString("contentEpisode").isEmpty()) options.setContentEpisodeTitle(metadataOptions.optString("contentEpisode"));
            if (!metadataOptions.optString("accountCode").isEmpty()) options.setAccountCode(metadataOptions.optString("accountCode"));
            if (!metadataOptions.optString("username").isEmpty()) options.setUsername(metadataOptions.optString("username"));
            boolean isLive = metadataOptions.optBoolean("isLive", false);
            String assetId = metadataOptions.optString("assetId","");
            // A missing duration falls back to 0 and is still passed to setContentDuration below.
            int duration = metadataOptions.optInt("duration", 0);

            // Force these options to be set
            options.setContentResource(url);
            options.setEnabled(true);
            options.setDeviceCode("AndroidTV");
            options.setAdCustomDimension1("Orbit_Now");
            options.setContentCustomDimension1("Orbit_Now");
            options.setAppName("Orbit Now");
            options.setContentDuration((double) duration);

            AnalyticsMetaData metadata = YouboraPlugin.createMetadata(isLive, assetId, options);
            // The viewer id repeats the username only when one was given, the same rule as
            // setUsername above.
            if (!metadataOptions.optString("username").isEmpty())  metadata.viewerId = metadataOptions.optString("username");

            mPlayerView.getPlayerController().setAnalyticsMetaData(metadata);
        }

        try {
            bundle.putBoolean("INTENT_START_PLAYING", true);

            // A negative start position means none, as openAudio sets with -1; otherwise seconds
            // become controller units, e.g. 90 becomes 90000.
            if (mStartPosition >= 0) {
                bundle.putLong("INTENT_POSITION_TO_PLAY",  mStartPosition * 1000L);
            }

            AbrConfiguration abrConfiguration = new AbrConfiguration.Builder()
                    .initialTrackSelection(mLastVideoQualityIndex, mLastVideoQualityIndex != -1)
                    .minDurationForQualityIncrease(1, TimeUnit.SECONDS)
                    .get();

            bundle.putParcelable("INTENT_ABR_CONFIGURATION", abrConfiguration);
            bundle.putParcelable("INTENT_LIVE_CONFIGURATION", new LiveConfiguration.Builder().liveEdgeLatencyMs(1000).get());

            // The subtitle style is set before the controller opens the bundle.
            setupSubtitleStyle();

            mPlayerView.getPlayerController().open(bundle);

            mPlayerView.getPlayerController().play();

            // Set only after open and play return without throwing; if they fail, isBackground
            // stays false as stop() left it.
            this.isBackground = isBackground;
            Log.d(TAG, "open: " + mPlayerView.getPlayerController().getDuration());
        } catch (Exception e) {
            Log.d(TAG, "Open Error");
            e.printStackTrace();
        }
    }

    // 3 marks audio content, -1 lets the player detect the type
    private int getContentType(){
        if(mIsAudio){
            return 3;
        }
        return -1;
    }

    @Override
    public void open(String path) {
        open(path, false);
    }

    @Override
    public void open(String path, boolean loop) {
        open(path, loop, false);
    }

    @Override
    public void open(String path, boolean loop, boolean isBackground) {
        // An empty path is replaced with a fixed demo manifest, a different one when mIsLive is
        // set.
        if (Tools.isNullOrEmpty(path)) {
            if (!mIsLive) {
                path = "http://demo.cf.branovex.com/media/TOS/abr/Manifest_clean_sizes.mpd";
            } else {
                path = "https://storage.googleapis.com/wvmedia/cenc/h264/tears/tears.mpd";
            }
        }

        mIsDash = path.contains(".mpd");
        mIsFile = false;
        open(path, "", loop, isBackground);
        // The open time is taken after open() returns, so getPosition measures live elapsed time
        // from here; the other open overloads leave it unchanged.
        mOpenTime = new Date().getTime();
    }

    public void openAudio(String path) {
        // The flags and the state are reset even when the path turns out to be empty and nothing
        // is opened.
        mIsLive = false;
        mIsDash = false;
        mIsFile = true;
        mForceLiveMode = mIsLive;
        mCurrentState = PlayerState.BUFFERING;
        // -1 keeps open() from adding a start position to the bundle.
        mStartPosition = -1;
        if (Tools.isNullOrEmpty(path)) return;
        open(path, "");
    }

    private void setupSubtitleStyle() {

        // A stored size wins; a value of zero or less falls back to the device font size, and if
        // that is also not positive no style is applied.
        int fontSize = LocalStorage.getInt("LAST_SELECTED_SUBTITLE_SIZE");
        if (fontSize <= 0){
            fontSize = Tools.getFontSizeFromDeviceSettings();
        }
        if(fontSize > 0){
            // The size is snapped to the nearest supported value before it is applied and stored.
            fontSize = Tools.getNearestFontSize(fontSize);
            editSubtitleSize(fontSize);
        }
    }

    @Override
    public void editSubtitleSize(int fontSize) {
        super.editSubtitleSize(fontSize);


        Context context = MyApplication.sharedInstance.getApplicationContext();
        // Without an application context the style is neither applied nor saved, although super
        // has already seen the new size.
        if(context == null) return;

        SubtitlesStyle subtitlesStyle = SubtitlesStyle.Builder.create(context, false)
                .fontSize(fontSize, true)
                .backgroundColor(Color.BLACK, true)
                .get();

        mPlayerView.getPlayerController().setSubtitlesStyle(subtitlesStyle);

        // The size is saved so that the next open() restores it through setupSubtitleStyle.
        LocalStorage.setInt("LAST_SELECTED_SUBTITLE_SIZE", fontSize);
    }

    @Override
    public void play() {
        // The view takes focus after play is requested.
        mPlayerController.play();
        mPlayerView.requestFocus();
        if (mDelegate != null) {
            mCurrentState = PlayerState.PLAYING;
            mDelegate.onPlay();
        }
    }

    @Override
    public void stop() {

        // The timer is cancelled but the field keeps its reference; stopProgressTimer also clears
        // it.
        if (mProgressTimer != null) mProgressTimer.cancel();
        if (mDelegate != null) {
            mCurrentState = PlayerState.STOPPED;
            mDelegate.onStop();
        }
        // Released before the prefix is cleared, so the idle state goes out under this player's
        // event names.
        if(mPlayerController != null) {
            mPlayerController.release();
        }
        eventPrefix = "";
        isBackground = false;
    }

    @Override
    public void pause() {
        mPlayerController.pause();
        Log.d(TAG, "pause: " + mPlayerController.getDuration());
        // Any pause ends forced live mode, so getPosition goes back to the elapsed-time
        // calculation.
        mForceLiveMode = false;

        if (mDelegate != null) {
            mCurrentState = PlayerState.PAUSED;
            mDelegate.onPause();
        }
    }

    @Override
    public void resume() {
        // Resumes through the view's lifecycle delegate rather than calling play on the
        // controller.
        mPlayerView.getLifecycleDelegate().resume();
    }

    @Override
    public void release() {
        super.release();
        // The controller is released after super.release has run, then the progress timer is
        // stopped.
        mPlayerController.release();
        stopProgressTimer();
    }

    @Override
    public long getSeekableRange() {
        return seekableRange;
    }

    @Override
    public void togglePause() {
        // The controller's play-when-ready flag decides the direction, so a player that is
        // buffering but set to play is paused.
        if (!mPlayerController.isPlayWhenReady()) play();
        else pause();
    }

    public void setPosition(long position) {

        long duration = this.getDuration();

        // The position is clamped to the duration first and then to zero; with duration 120, 500
        // becomes 120, and with duration 0 any value becomes 0.
        if (position > duration) {
            position = duration;
        }

        if (position < 0) {
            position = 0;
        }
        // The clamped value is in seconds, as seekTo takes it. For example, setPosition(5) calls
        // seekTo(5), which calls setPosition(5000) on the controller.
        seekTo(position);
    }

    @Override
    public void seekTo(long position) {
        if (mPlayerController == null) return;

        // position is scaled by 1000 before it reaches the controller, so callers pass units a
        // thousandth the size of the controller's.
        mPlayerController.setPosition(position * 1000);

        if (mDelegate != null) {
            // A seek is reported as buffering, since the controller must load data at the new
            // position.
            mCurrentState = PlayerState.BUFFERING;
            mDelegate.onBuffering();
        }
        // Any running progress timer is dropped on seek.
        stopProgressTimer();
    }

    protected void stopProgressTimer() {
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }

    @Override
    public long getDuration() {
        // A negative controller duration, such as while none is known yet, is reported as 0.
        long totalTime = (mPlayerController.getDuration());
        if (totalTime < 0) totalTime = 0;

        // Integer division drops the remainder, so 125999 becomes 125 seconds.
        long duration = totalTime / 1000;
        Log.d(TAG, "getDuration: " + duration);
        return duration;
    }

    @Override
    public long getPosition() {
        // In non-live playback this is the controller position truncated to whole seconds.
        long seconds = mPlayerController.getPosition() / 1000;
        if (mIsLive) {
            if (mForceLiveMode) {
                return getDuration();
            } else {
                long now = new Date().getTime();
                // Live position is the controller position minus the seconds since the open. For
                // example, a controller position of 120 s, 30 s after the open and a duration of
                // 100 s, gives 90, inside the 0 to 100 range.
                seconds = seconds - ((now - mOpenTime) / 1000);
                if (seconds < 0) seconds = 0;
                long duration = getDuration();
                if (seconds > duration) seconds = duration;
            }
        }
        return seconds;
    }

    @Override
    public void setDisplay(int x, int y, int width, int height) {
        // Places the view with FrameLayout params and a translation; the JSON overload below uses
        // RelativeLayout margins instead.
        mPlayerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mPlayerView.setX(x);
        mPlayerView.setY(y);
    }

    @Override
    public void setDisplay(String displayJson) {
        JSONObject position;
        try {
            position = new JSONObject(displayJson);
            // getInt throws for any missing or non-numeric key, so partial JSON changes nothing
            // and only prints the error.
            int x = position.getInt("x");
            int y = position.getInt("y");
            int width = position.getInt("width");
            int height = position.getInt("height");

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.setMargins(x, y, 0, 0);

            Log.d("setDisplay", "x: " + x + "y: " + y + "w: " + width + "h: "+ height);

            // Layout changes are posted to the UI thread, so the call is safe from a non-UI
            // caller.
            runOnUiThread(() -> mPlayerView.setLayoutParams(params));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getQualityData() {

        // Returns null when the controller has no current quality; otherwise a JSON object with
        // the same fields as one entry of getQualities.
        VideoTrackQuality videoTrackQuality = mPlayerController.getVideoQuality();

        JSONObject qualityObj = new JSONObject();
        if (videoTrackQuality != null) {
            JSONHelper.put(qualityObj, "id", videoTrackQuality.getId());
            JSONHelper.put(qualityObj, "width", videoTrackQuality.getWidth());
            JSONHelper.put(qualityObj, "height", videoTrackQuality.getHeight());
            JSONHelper.put(qualityObj, "mimeType", videoTrackQuality.getMimeType());
            JSONHelper.put(qualityObj, "id", videoTrackQuality.getId());
            JSONHelper.put(qualityObj, "bandwidth", videoTrackQuality.getBitrate());
            return qualityObj.toString();
        }
        return null;
    }

    @Override
    public String getAudioTracks() {

        JSONArray audioTracksArray = new JSONArray();

        if (mPlayerController.getAudioTrack() != null) {
            // The language is read and not used; the list below is built only from getAudioTracks.
            mPlayerController.getAudioTrack().getLanguage();
        }

        List<AudioTrack> list = mPlayerController.getAudioTracks();
        for (int i = 0; i < list.size(); i++) {
            AudioTrack track = list.get(i);

            JSONObject audioTrackObj = new JSONObject();
            // Tracks with no MIME type are skipped; the language fills value, code and name alike.
            if (!Tools.isNullOrEmpty(track.getMimeType())) {
                JSONHelper.put(audioTrackObj, "sampleMimeType", track.getMimeType());
                JSONHelper.put(audioTrackObj, "pid", track.getId());
                JSONHelper.put(audioTrackObj, "value", track.getLanguage());
                JSONHelper.put(audioTrackObj, "code", track.getLanguage());
                JSONHelper.put(audioTrackObj, "name", track.getLanguage());
                audioTracksArray.put(audioTrackObj);
            }
        }
        return audioTracksArray.toString();
    }

    @Override
    public String getQualities() {

        JSONArray qualities = new JSONArray();

        List<VideoTrackQuality> qualitiesList = mPlayerController.getVideoQualities();
        for (int i = 0; i < qualitiesList.size(); i++) {


            VideoTrackQuality videoTrackQuality = qualitiesList.get(i);

            // Null entries and entries with no MIME type are skipped, and setQuality applies the
            // same filter when it looks up an id.
            if (videoTrackQuality == null || videoTrackQuality.getMimeType() == null) {
                continue;
            }

            JSONObject qualityObj = new JSONObject();
            JSONHelper.put(qualityObj, "width", videoTrackQuality.getWidth());
            JSONHelper.put(qualityObj, "height", videoTrackQuality.getHeight());
            JSONHelper.put(qualityObj, "mimeType", videoTrackQuality.getMimeType());
            JSONHelper.put(qualityObj, "id", videoTrackQuality.getId());
            JSONHelper.put(qualityObj, "bandwidth", videoTrackQuality.getBitrate());
            qualities.put(qualityObj);
        }
        return qualities.toString();
    }


    @Override
    public String getSubtitlesTracks() {

        JSONArray subtitleTracksArray = new JSONArray();

        List<SubtitleTrack> list = mPlayerController.getSubtitleTracks();
        // An empty list gives the string of an empty JSON array, the same as an array with only
        // untyped tracks.
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                SubtitleTrack subtitleTrack = list.get(i);
                JSONObject subtitleTracksObj = new JSONObject();
                if (!Tools.isNullOrEmpty(subtitleTrack.getMimeType())) {
                    JSONHelper.put(subtitleTracksObj, "sampleMimeType", subtitleTrack.getMimeType());
                    JSONHelper.put(subtitleTracksObj, "pid", subtitleTrack.getId());
                    JSONHelper.put(subtitleTracksObj, "value", subtitleTrack.getLanguage());
                    JSONHelper.put(subtitleTracksObj, "code", subtitleTrack.getLanguage());
                    JSONHelper.put(subtitleTracksObj, "name", subtitleTrack.getLanguage());
                    subtitleTracksArray.put(subtitleTracksObj);
                }

            }
        }
        return subtitleTracksArray.toString();
    }


    @Override
    public void setQuality(String id) {
        super.setQuality(id);
        // An empty id clears the stored index and hands null to the controller so that it picks
        // the quality itself; the loop below then finds no match unless a track has an empty id,
        // which it skips.
        if (id.isEmpty()) {
            mLastVideoQualityIndex = -1;
            mPlayerController.setVideoQuality(null);
        }

        List<VideoTrackQuality> qualitiesList = mPlayerController.getVideoQualities();
        for (int i = 0; i < qualitiesList.size(); i++) {

            VideoTrackQuality videoTrackQuality = qualitiesList.get(i);

            if (videoTrackQuality == null || videoTrackQuality.getMimeType() == null) {
                continue;
            }

            String qualityId = videoTrackQuality.getId();
            if (Tools.isNullOrEmpty(qualityId)) continue;

            // Ids match without regard to case, and only the first match is used; when nothing
            // matches, the stored index and the controller's quality stay as they were.
            if (qualityId.equalsIgnoreCase(id)) {
                // The index is kept so that the next open() starts from this quality.
                mLastVideoQualityIndex = videoTrackQuality.getTrackIndex();
                mPlayerController.setVideoQuality(videoTrackQuality);
                break;
            }

        }
    }

    @Override
    public void setSubtitleTrack(String id) {
        // A null id turns subtitles off; otherwise the first track whose id matches without regard
        // to case is selected, and no match changes nothing.
        if (id == null) {
            mPlayerController.setSubtitleTrack(null);
            return;
        }
        List<SubtitleTrack> subtitleTracks = mPlayerController.getSubtitleTracks();
        for (int i = 0; i < subtitleTracks.size(); i++) {

            SubtitleTrack subtitleTrack = subtitleTracks.get(i);
            String subtitleId = subtitleTrack.getId();
            if (subtitleId != null && subtitleId.equalsIgnoreCase(id)) {
                mPlayerController.setSubtitleTrack(subtitleTrack);
                break;
            }
        }
    }

    @Override
    public void setAudioTrack(String id) {

        // The first track whose id matches without regard to case is selected; with no match the
        // current track is kept.
        List<AudioTrack> audioTracks = mPlayerController.getAudioTracks();
        for (int i = 0; i < audioTracks.size(); i++) {

            AudioTrack audioTrack = audioTracks.get(i);

            String audioId = audioTrack.getId();
            if (audioId != null && audioId.equalsIgnoreCase(id)) {
                mPlayerController.setAudioTrack(audioTrack);
                break;
            }
        }
    }

    public PlayerState getCurrentState() {
        return mCurrentState;
    }

    @Override
    public String getCurrentAudioTrack() {

        // Same fields as an entry of getAudioTracks except "code", or null when no track is
        // active.
        AudioTrack audioTrack = mPlayerController.getAudioTrack();
        JSONObject audioTrackObj = new JSONObject();
        if (audioTrack != null) {
            JSONHelper.put(audioTrackObj, "sampleMimeType", audioTrack.getMimeType());
            JSONHelper.put(audioTrackObj, "pid", audioTrack.getId());
            JSONHelper.put(audioTrackObj, "value", audioTrack.getLanguage());
            JSONHelper.put(audioTrackObj, "name", audioTrack.getLanguage());
            return audioTrackObj.toString();
        }
        return null;
    }

    @Override
    public String getCurrentSubtitleTrack() {

        // Same fields as an entry of getSubtitlesTracks except "code", or null when no subtitle
        // track is active.
        SubtitleTrack subtitleTrack = mPlayerController.getSubtitleTrack();
        JSONObject subtitleTrackObj = new JSONObject();
        if (subtitleTrack != null) {
            JSONHelper.put(subtitleTrackObj, "sampleMimeType", subtitleTrack.getMimeType());
            JSONHelper.put(subtitleTrackObj, "pid", subtitleTrack.getId());
            JSONHelper.put(subtitleTrackObj, "value", subtitleTrack.getLanguage());
            JSONHelper.put(subtitleTrackObj, "name", subtitleTrack.getLanguage());
            return subtitleTrackObj.toString();
        }
        return null;
    }

    public String getVersion() {
        return PlayerSDK.getVersion();
    }

    @Override
    public void setCropScale() {
        // 2: scale to fit with cropping
        runOnUiThread(() -> mPlayerView.setScalingMode(2));
    }

    @Override
    public void setScalingMode(int scalingMode) {
        // Posted to the UI thread like setCropScale, which uses the fixed mode 2.
        runOnUiThread(() -> mPlayerView.setScalingMode(scalingMode));
    }


    @Override
    public void detach() {
        // On the UI thread the controller is destroyed, its analytics session is detached if there
        // is one, and the controller is then released.
        runOnUiThread(() -> {
            mPlayerView.getPlayerController().destroy();
            AnalyticsSession analytics = mPlayerView.getPlayerController().getAnalyticsSession();
            if (analytics != null) analytics.detachFromController();
            mPlayerView.getPlayerController().release();
        });
    }

    @Override
    public int getVideoViewWidth() {
        // Measures the inner video view; super's value is used only when no PlayerView exists.
        if(mPlayerView != null){
            return mPlayerView.getVideoView().getWidth();
        }
        return super.getVideoViewWidth();
    }

    @Override
    public int getVideoViewHeight() {
        // Same fallback as getVideoViewWidth, for the height.
        if(mPlayerView != null){
            return mPlayerView.getVideoView().getHeight();
        }
        return super.getVideoViewHeight();
    }
}
