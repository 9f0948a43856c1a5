/*
 * Drives the page's recorder bridge object against a started app whose TV input and recording
 * client are Robolectric shadows. It checks the values the recorder's calls return and the
 * RECORDING_STARTED and RECORDING_STOPPED events the page gets. Before each test it resets the
 * recorder singleton and the static channel map, clears the event log, starts the app again and
 * takes the Utility, tvPlayer and recorder bridges. Most tests start the recording timer and open
 * the first channel before recording, then move timers on by idling the main looper for set spans,
 * so timer ticks and recording lengths follow Robolectric's clock. The other tests check
 * broadcasts to the device's scheduler and the removal of recorded programs at start.
 */
package com.mivanix.orbitnow.middleware;

import static com.mivanix.orbitnow.middleware.LiveTvTest.eventNames;
import static com.mivanix.orbitnow.middleware.LiveTvTest.openFirstChannel;
import static com.mivanix.orbitnow.middleware.LiveTvTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Environment;

import com.mivanix.orbitnow.MainActivity;

import host.AppStart;
import host.DtvInputRecordingClient;
import host.DtvInputTvView;
import host.PageWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, DtvInputTvView.class, DtvInputRecordingClient.class}, qualifiers = AppStart.TV_SCREEN)
public class RecorderTest {

    // The channel address on which the recording tests start, schedule and stop recordings.
    static final String ONE = "igmp://239.0.0.1:5000";

    MainActivity activity;
    Utility utility;
    TVPlayer tvPlayer;
    Recorder recorder;

    @Before
    public void startTheApp() {
        ReflectionHelpers.setStaticField(Recorder.class, "_sharedInstance", null); // one per app process
        // The channel map is static, so it is cleared here before each start.
        TVPlayer.channelsMap = null;
        PageWebView.events.clear();
        activity = AppStart.start();
        utility = (Utility) PlayerPage.bridge("Utility");
        tvPlayer = (TVPlayer) PlayerPage.bridge("tvPlayer");
        recorder = (Recorder) PlayerPage.bridge("recorder");
    }

    // Returns the record URL from the first RECORDING_STOPPED event; get() throws if no recording
    // has stopped, so tests call this only after a stop.
    static String stoppedRecord() {
        return PageWebView.events.stream().filter(e -> "RECORDING_STOPPED".equals(e.optString("name")))
                .findFirst().get().optJSONObject("data").optString("record");
    }

    @Test
    public void aRecordingOnTheChannelEndsAsACompletedRecordingUnderItsPvrId() throws Exception {
        // With storage mounted, isPVR reports the disk as "mounted" under hdd.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("mounted", new JSONObject(recorder.isPVR()).getString("hdd"));
        recorder.startRecordingTimer();
        openFirstChannel(utility, tvPlayer);
        // The PVR id set before the start is the one the finished recording is filed under, seen
        // below as 7 and as the key PVR_7.
        recorder.setCurrentRecordingPVRId("7");

        assertEquals(0, recorder.startRecording(ONE));
        waitFor(() -> eventNames().contains("RECORDING_STARTED"));
        // A second start on the channel while the first recording runs returns -2 and leaves the
        // first one going.
        assertEquals(-2, recorder.startRecording(ONE));
        // Five seconds pass on the looper's clock while recording, which is where the 5000
        // duration checked below comes from.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        recorder.stopRecording();
        ShadowLooper.idleMainLooper();

        String record = stoppedRecord();
        JSONObject done = new JSONArray(recorder.getCompletedRecordings()).getJSONObject(0);
        assertEquals(record, done.getString("url"));
        assertEquals("One", done.getString("title"));
        assertEquals(5000, done.getLong("duration"));
        assertEquals(record, recorder.getLocalRecordUrl("7"));
        assertEquals(record, new JSONObject(recorder.getPVRMap()).getString("PVR_7"));
        // Reopening the record with 2 as the second argument tunes the TvView to the record's URI
        // and puts the position at 2000 ms.
        tvPlayer.openContentUrl(record, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse(record), ((DtvInputTvView) Shadow.extract(tvPlayer.tvView)).tunedUri);
        assertEquals(2000, tvPlayer.getPosition());

        // Deleting by URL empties the completed list, while reset is what clears the PVR map.
        recorder.deleteRecordWith(record);
        assertEquals("[]", recorder.getCompletedRecordings());
        recorder.reset();
        assertEquals("{}", recorder.getPVRMap());
    }

    @Test
    public void theRecordingTimerStartsAndStopsThePagesRecordings() throws Exception {
        recorder.startRecordingTimer();
        openFirstChannel(utility, tvPlayer);
        // Recording dates are whole seconds; a start 60 s in the past makes the recording due at
        // the timer's next tick.
        long now = System.currentTimeMillis() / 1000;
        String recording = "[{\"pvrId\":\"9\",\"channelUrl\":\"" + ONE + "\",\"status\":\"SCHEDULED\","
                + "\"startDate\":" + (now - 60) + ",\"endDate\":END}]";
        // END is filled in for each call, so the same entry can be sent twice with only its end
        // date changed.
        recorder.setRecordings(recording.replace("END", String.valueOf(now + 3600)));

        // One second lets the timer tick and start recording 9.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> eventNames().contains("RECORDING_STARTED"));
        assertEquals("9", recorder.getCurrentRecordingPVRId());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        recorder.setRecordings(recording.replace("END", String.valueOf(now - 1))); // the page moves its end
        // With the end now in the past, the next tick stops recording 9, clears the current id and
        // maps 9 to the stopped record.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(eventNames().contains("RECORDING_STOPPED"));
        assertNull(recorder.getCurrentRecordingPVRId());
        assertEquals(stoppedRecord(), recorder.getLocalRecordUrl("9"));
    }

    @Test
    public void aRecordingThatCantStartWhileAnotherRunsLeavesItsPvrIdToIt() throws Exception {
        recorder.startRecordingTimer();
        openFirstChannel(utility, tvPlayer);
        long now = System.currentTimeMillis() / 1000;
        // Two entries on the same channel, 9 due from 60 s ago and 10 from 30 s ago, so both are
        // due at once.
        String recordings = "[{\"pvrId\":\"9\",\"channelUrl\":\"" + ONE + "\",\"status\":\"SCHEDULED\","
                + "\"startDate\":" + (now - 60) + ",\"endDate\":END},{\"pvrId\":\"10\",\"channelUrl\":\"" + ONE
                + "\",\"status\":\"SCHEDULED\",\"startDate\":" + (now - 30) + ",\"endDate\":" + (now + 3600) + "}]";
        recorder.setRecordings(recordings.replace("END", String.valueOf(now + 3600)));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> eventNames().contains("RECORDING_STARTED"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS); // 10 is tried and refused meanwhile
        // Refusing 10 leaves 9 as the current recording through the whole 15 seconds.
        assertEquals("9", recorder.getCurrentRecordingPVRId());
        recorder.setRecordings(recordings.replace("END", String.valueOf(now - 1)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The stopped record is filed under 9, the recording that ran.
        assertEquals(stoppedRecord(), recorder.getLocalRecordUrl("9"));
    }

    @Test
    public void aRecordingStartsAfterTheInputFailedToConnect() throws Exception {
        recorder.startRecordingTimer();
        openFirstChannel(utility, tvPlayer);
        String input = TVManager.inputId;
        TVManager.inputId = "com.example.tv/.GoneInput"; // an input the recording session can't connect to
        try {
            // The call returns 0 before the session has tried the input.
            assertEquals(0, recorder.startRecording(ONE));
            ShadowLooper.idleMainLooper();
        } finally {
            TVManager.inputId = input;
        }

        // A second start then succeeds, showing that the failed connection left the recorder free
        // to record again.
        assertEquals(0, recorder.startRecording(ONE));
        waitFor(() -> eventNames().contains("RECORDING_STARTED"));
    }

    @Test
    public void scheduledRecordsAreHandedToTheDevicesScheduler() throws Exception {
        // Channels must be known, since a record is matched to a channel by its URL.
        utility.set("CHANNELS", LiveTvTest.CHANNELS);
        long now = System.currentTimeMillis() / 1000;
        // The record starts 60 s from now and ends 60 s later, given in seconds like the other
        // record JSON here.
        String record = "{\"pvrId\":\"3\",\"channelUrl\":\"igmp://239.0.0.2:5000\","
                + "\"startDate\":" + (now + 60) + ",\"endDate\":" + (now + 120) + "}";

        assertEquals(0, recorder.scheduleRecord(record));
        // An address with no matching channel is refused with -1 and broadcasts nothing, since
        // only three broadcasts follow.
        assertEquals(-1, recorder.scheduleRecord(record.replace("239.0.0.2", "239.0.0.9")));
        assertEquals(0, recorder.stopRecord("3", "igmp://239.0.0.2:5000"));
        recorder.deleteRecord("3");

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.technicolor.android.schedule.recording".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(3, sent.size());
        Intent add = sent.get(0);
        assertEquals("ADD_RECORD", add.getStringExtra("action"));
        assertEquals("3", add.getStringExtra("pvr_id"));
        // The broadcast names the channel by its TV provider URI, here the URI of channel c2.
        assertEquals(TVManager.getChannelUri("c2").toString(), add.getStringExtra("content_uri"));
        // startTime is the gap in milliseconds from now to the start; now was cut to whole
        // seconds, so the gap is at most 60000, and the time the test itself takes can only lower
        // it, which the 55000 floor allows for.
        long startTime = Long.parseLong(add.getStringExtra("startTime"));
        assertTrue(String.valueOf(startTime), startTime > 55000 && startTime <= 60000);
        // endTime keeps the 60 s length, to within 50 ms.
        assertEquals(startTime + 60000, Long.parseLong(add.getStringExtra("endTime")), 50);
        assertEquals("STOP_RECORD", sent.get(1).getStringExtra("action"));
        assertEquals("DELETE_RECORD", sent.get(2).getStringExtra("action"));
    }

    @Test
    public void scheduleArmsTheStartAndStopAlarmsAtTheGivenTimes() throws Exception {
        recorder.startRecordingTimer();
        openFirstChannel(utility, tvPlayer);
        // schedule takes epoch milliseconds, unlike the seconds in the record JSON.
        long start = System.currentTimeMillis() + 60000;
        recorder.schedule(start, start + 30000, ONE);

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Alarms are sorted by trigger time, so the start alarm comes first.
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms().stream()
                .sorted(Comparator.comparingLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)).collect(Collectors.toList());
        assertEquals(start, set.get(0).getTriggerAtMs());
        assertEquals(start + 30000, set.get(1).getTriggerAtMs());

        alarms.fireAlarm(set.get(0)); // as the device does at these times
        waitFor(() -> eventNames().contains("RECORDING_STARTED"));
        alarms.fireAlarm(set.get(1));
        waitFor(() -> eventNames().contains("RECORDING_STOPPED"));
    }

    @Test
    public void aStartDropsTheRecordingsNoPvrIdKeeps() throws Exception {
        // Only kept gets a PVR id, and the restart below keeps it and drops stray.
        Uri kept = activity.getContentResolver().insert(TvContract.RecordedPrograms.CONTENT_URI, recorded("kept"));
        activity.getContentResolver().insert(TvContract.RecordedPrograms.CONTENT_URI, recorded("stray"));
        recorder.setLocalRecordUrl("5", kept.toString());

        Robolectric.buildActivity(MainActivity.class).setup(); // the app comes up again: Recorder.init

        JSONArray left = new JSONArray(recorder.getCompletedRecordings());
        assertEquals(1, left.length());
        assertEquals(kept.toString(), left.getJSONObject(0).getString("url"));
    }

    // Builds the row values for a recorded program with the given title and a file URI made from
    // that title.
    static ContentValues recorded(String title) {
        ContentValues values = new ContentValues();
        values.put(TvContract.RecordedPrograms.COLUMN_TITLE, title);
        values.put(TvContract.RecordedPrograms.COLUMN_RECORDING_DATA_URI, "file:///pvr/" + title + ".ts");
        return values;
    }
}
