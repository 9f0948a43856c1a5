/*
 * Follows live TV from the page's bridge objects to the TV input. A channel list set through
 * Utility is written as TvContract channel rows for TVManager's input. TVPlayer opens a URL by
 * finding the row whose provider data holds it and tuning the shadowed input view to that row, and
 * the page then hears events such as VIDEO_AVAILABLE. Before each test the static channelsMap and
 * the recorded page events are cleared, the app is started, and the bridge objects and the input's
 * shadow are fetched. Because look-ups run on background threads, waitFor idles the main looper
 * until a condition holds.
 */
package com.mivanix.orbitnow.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;

import com.mivanix.orbitnow.MainActivity;
import com.mivanix.player.RTSPClientManager;

import host.AppStart;
import host.DtvInputRecordingClient;
import host.DtvInputTvView;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, DtvInputTvView.class, DtvInputRecordingClient.class}, qualifiers = AppStart.TV_SCREEN)
public class LiveTvTest {

    // Two channels, each with an id, a name, a number and a stream URL; the URL is what open and
    // getContentURL match against.
    static final String CHANNELS = "[{\"id\":\"c1\",\"name\":\"One\",\"chanNo\":\"1\",\"fccUrl\":\"igmp://239.0.0.1:5000\"},"
            + "{\"id\":\"c2\",\"name\":\"Two\",\"chanNo\":\"2\",\"fccUrl\":\"igmp://239.0.0.2:5000\"}]";

    MainActivity activity;
    Utility utility;
    TVPlayer tvPlayer;
    DtvInputTvView input;

    @Before
    public void startTheApp() {
        // channelsMap is static and outlives a test, so it is cleared before the app starts; one
        // test waits for it to become non-null again.
        TVPlayer.channelsMap = null;
        PageWebView.events.clear();
        activity = AppStart.start();
        utility = PlayerPage.bridge("Utility");
        tvPlayer = PlayerPage.bridge("tvPlayer");
        // The shadow exposes tunedUri, volume and captionEnabled, which show what the player asked
        // of the input.
        input = Shadow.extract(tvPlayer.tvView);
    }

    static List<String> eventNames() {
        // Event names in the order the page received them, with an empty string for an event that
        // has no name.
        return PageWebView.events.stream().map(e -> e.optString("name")).collect(Collectors.toList());
    }

    /** Idles the main looper until the condition holds (the channel look-ups run on AsyncTask threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, so at least five seconds, after which one
        // last check fails with timed out if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The page's channel list, then opening channel c1 and waiting until the input shows it. */
    static void openFirstChannel(Utility utility, TVPlayer tvPlayer) throws InterruptedException {
        utility.set("CHANNELS", CHANNELS);
        tvPlayer.open("igmp://239.0.0.1:5000");
        DtvInputTvView input = Shadow.extract(tvPlayer.tvView);
        // The open counts as done only when the input is tuned to c1's channel row and the page
        // has also been told the video is available.
        waitFor(() -> TVManager.getChannelUri("c1").equals(input.tunedUri) && eventNames().contains("VIDEO_AVAILABLE"));
    }

    @Test
    public void channelListIsWrittenForTheInputAndReadyAfterTheScan() throws Exception {
        // The page reads YES for TV_MANAGER_ALIVE once the app has started.
        assertEquals("YES", utility.get("TV_MANAGER_ALIVE"));
        utility.set("CHANNELS", CHANNELS);
        // Rows are queried by the input's id; both channels must be there, and the last row is
        // Two's.
        try (Cursor rows = activity.getContentResolver().query(
                TvContract.buildChannelsUriForInput(TVManager.inputId), null, null, null, null)) {
            assertEquals(2, rows.getCount());
            rows.moveToLast();
            assertEquals("Two", rows.getString(rows.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME)));
            // The provider data is JSON with the stream URL under uri, which is the form the
            // look-up by URL reads.
            assertEquals("igmp://239.0.0.2:5000", new JSONObject(rows.getString(
                    rows.getColumnIndex(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA))).getString("uri"));
            // getChannelUri for c2 is the channel URI built from the row's first column.
            assertEquals(TvContract.buildChannelUri(rows.getLong(0)), TVManager.getChannelUri("c2"));
        }

        // CHANNELS_ON_INTENT makes the app broadcast a start-scan intent, found once the main
        // looper has run, carrying the given region as its params extra.
        utility.set("CHANNELS_ON_INTENT", "region-1");
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.technicolor.android.dtvscan.action.ACTION_START_SCAN".equals(i.getAction()))
                .findFirst().get();
        assertEquals("region-1", scan.getStringExtra("params"));
        // CHANNELS_READY stays false until the scan reports back.
        assertEquals("false", utility.get("CHANNELS_READY"));

        // A status broadcast with progress 100 and status complete switches CHANNELS_READY to
        // true.
        activity.sendBroadcast(new Intent("com.technicolor.android.dtvscan.SCAN_STATUS")
                .putExtra("progress", 100).putExtra("nb_channels", 2).putExtra("status", "complete"));
        ShadowLooper.idleMainLooper();
        assertEquals("true", utility.get("CHANNELS_READY"));
    }

    @Test
    public void openTunesTheChannelAndAnswersTracksAndTimeShiftFromTheInput() throws Exception {
        openFirstChannel(utility, tvPlayer);
        // The page also hears TV_VIEW_VIDEO_READY on the way to a tuned channel.
        assertTrue(eventNames().contains("TV_VIEW_VIDEO_READY"));

        // The tracks come from the shadowed input: two audio tracks and an English subtitle track;
        // choosing s1 turns captions on.
        assertEquals(2, new JSONArray(tvPlayer.getAudioTracks()).length());
        assertEquals("eng", new JSONArray(tvPlayer.getSubtitleTracks()).getJSONObject(0).getString("language"));
        tvPlayer.setAudioTrack("a2");
        assertEquals("a2", new JSONObject(tvPlayer.getSelectedAudioTrack()).getString("pid"));
        tvPlayer.setSubtitleTrack("s1");
        assertTrue(input.captionEnabled);
        assertEquals("s1", new JSONObject(tvPlayer.getSelectedSubtitleTrack()).getString("pid"));
        tvPlayer.mute();
        // mute sets the input view's volume to 0.
        assertEquals(0f, input.volume, 0f);

        // While paused, ten seconds of looper time leave the position at the start position.
        long start = tvPlayer.getStartPosition();
        tvPlayer.pause();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(start, tvPlayer.getPosition());
        // A seek to five seconds before the start position leaves the position at the start
        // position.
        tvPlayer.setPosition(start - 5000);
        ShadowLooper.idleMainLooper();
        assertEquals(start, tvPlayer.getPosition());
        // Four seconds of play add 4000 ms to the position, and the duration of 4000 equals the
        // position minus the start position.
        tvPlayer.play();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(start + 4000, tvPlayer.getPosition());
        assertEquals(4000, tvPlayer.getDuration());

        // stop clears the tuned URI and hides the view, and openChannelId then tunes by channel id
        // without a URL.
        tvPlayer.stop();
        assertNull(input.tunedUri);
        assertEquals(View.GONE, tvPlayer.tvView.getVisibility());
        tvPlayer.openChannelId("c2");
        ShadowLooper.idleMainLooper();
        assertEquals(TVManager.getChannelUri("c2"), input.tunedUri);
    }

    @Test
    public void togglePausePausesWhatPlaysAndPlaysWhatIsPaused() throws Exception {
        openFirstChannel(utility, tvPlayer);
        // After opening, the first toggle reports speed 1 and the second reports 0.
        tvPlayer.togglePause();
        assertEquals(1, tvPlayer.getSpeed());
        tvPlayer.togglePause();
        assertEquals(0, tvPlayer.getSpeed());
        // While paused, three seconds of looper time hold the position; the third toggle resumes,
        // and three seconds then add 3000 ms.
        long paused = tvPlayer.getPosition();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(paused, tvPlayer.getPosition());
        tvPlayer.togglePause();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(paused + 3000, tvPlayer.getPosition());
    }

    @Test
    public void channelsAreFoundByTheUriInTheirProviderDataOnly() throws Exception {
        // This row for the input holds c2's URL as plain text rather than as JSON with a uri key,
        // and the look-up must not match it.
        ContentValues foreign = new ContentValues();
        foreign.put(TvContract.Channels.COLUMN_INPUT_ID, TVManager.inputId);
        foreign.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA, "igmp://239.0.0.2:5000");
        activity.getContentResolver().insert(TvContract.Channels.CONTENT_URI, foreign);
        utility.set("CHANNELS", CHANNELS);

        // The look-up finds c2's own row for c2's URL and answers null for a URL that no row has.
        assertEquals(TVManager.getChannelUri("c2"), TVPlayer.getContentURL("igmp://239.0.0.2:5000"));
        assertNull(TVPlayer.getContentURL("igmp://239.0.0.9:5000"));

        // Opening an unknown URL after c2 leaves the input on c2; waiting for channelsMap shows
        // the look-up has run before the tuning is checked.
        tvPlayer.open("igmp://239.0.0.2:5000");
        waitFor(() -> TVManager.getChannelUri("c2").equals(input.tunedUri));
        tvPlayer.open("igmp://239.0.0.9:5000");
        waitFor(() -> TVPlayer.channelsMap != null);
        ShadowLooper.idleMainLooper();
        assertEquals(TVManager.getChannelUri("c2"), input.tunedUri);
    }

    @Test
    public void aSubChannelNumberIsWrittenAsTheListGivesIt() throws Exception {
        // The list gives c2's channel number as 2-1.
        utility.set("CHANNELS", CHANNELS.replace("\"chanNo\":\"2\"", "\"chanNo\":\"2-1\""));

        try (Cursor row = activity.getContentResolver().query(TVManager.getChannelUri("c2"), null, null, null, null)) {
            row.moveToFirst();
            // The display number is written exactly as the list gives it, 2-1.
            assertEquals("2-1", row.getString(row.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NUMBER)));
        }
    }

    @Test
    public void aChannelRowWithoutProviderDataIsPassedOver() throws Exception {
        utility.set("CHANNELS", CHANNELS);
        // This row for the input has no provider data at all, and it is added after the list has
        // been written.
        ContentValues bare = new ContentValues();
        bare.put(TvContract.Channels.COLUMN_INPUT_ID, TVManager.inputId);
        activity.getContentResolver().insert(TvContract.Channels.CONTENT_URI, bare);

        assertEquals(TVManager.getChannelUri("c2"), TVPlayer.getContentURL("igmp://239.0.0.2:5000"));
        tvPlayer.open("igmp://239.0.0.2:5000");
        waitFor(() -> TVManager.getChannelUri("c2").equals(input.tunedUri));
        // LoadTvInputTask, run on its own with c1's URL, also passes over the bare row and tunes
        // to c1.
        new RTSPClientManager.LoadTvInputTask(activity).execute("igmp://239.0.0.1:5000");
        waitFor(() -> TVManager.getChannelUri("c1").equals(input.tunedUri));
    }

    @Test
    public void openWithoutAUrlLeavesTheAppRunning() throws Exception {
        // Any thread's uncaught exception is recorded, so a crash on a background thread fails the
        // test instead of going unseen; the finally block restores the previous handler.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // on a device, the app's end
        try {
            tvPlayer.open(null);
            // Opening a real channel afterwards shows the player still works after the null open.
            openFirstChannel(utility, tvPlayer);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(app);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void mountingTheEtiHddVolumeTellsThePage() {
        // A mounted volume whose description is ETI_HDD USB is added to the shadowed storage
        // manager before the mount broadcast.
        StorageManager storage = activity.getSystemService(StorageManager.class);
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "usb");
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", root, "ETI_HDD USB",
                UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());

        // no file: data, as Robolectric registers the manifest's receiver without its filter's data scheme
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        ShadowLooper.idleMainLooper();

        // The page gets an ETI_HDD event once the broadcast has been handled on the main looper.
        assertTrue(eventNames().contains("ETI_HDD"));
    }
}
