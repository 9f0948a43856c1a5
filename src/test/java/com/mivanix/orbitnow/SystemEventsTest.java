package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.PageSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.tv.TvView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.mivanix.orbitnow.middleware.Utility;

import host.AppStart;
import host.PageWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

/** What the shell tells the page about the activity, the network and the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class SystemEventsTest {

    @Test
    public void theActivityLifecycleReachesThePage() {
        PageSide.start();
        MainActivity activity = PageSide.activity;

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_MAIN));
        ShadowLooper.idleMainLooper();

        assertEquals("[ON_PAUSE, ON_RESUME, LAUNCH_HOME]", PageSide.eventNames().toString());
    }

    @Test
    public void theActivityResumesAfterStayingStoppedPastItsWakeLock() {
        PageSide.start();
        MainActivity activity = PageSide.activity;

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        ShadowLooper.idleMainLooper();

        assertEquals("[ON_PAUSE, ON_RESUME]", PageSide.eventNames().toString());
    }

    @Test
    public void networkChangesReachThePage() {
        PageSide.start();
        Application app = PageSide.activity.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET}) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals("[onWifiConnectSuccess, onCablePlugged, onNetworkDisconnect]", PageSide.eventNames().toString());
    }

    @Test
    public void deviceChangesReachThePage() throws Exception {
        Utility page = PageSide.start();
        MainActivity activity = PageSide.activity;
        Application app = activity.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "usb1", new File("/mnt/media_rw/usb1"), "ETI_HDD 1TB", UserHandle.getUserHandleForUid(0), "mounted").build());
        assertEquals("false", call(() -> page.get("CHANNELS_READY")));

        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_hdmi"), null);
        app.sendBroadcast(new Intent("android.media.STREAM_MUTE_CHANGED_ACTION").putExtra("android.media.EXTRA_STREAM_VOLUME_MUTED", true));
        // Robolectric registers manifest receivers by their actions only, so the mount comes without its file: URI
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent("com.technicolor.android.dtvscan.SCAN_STATUS").putExtra("status", "complete"));
        ShadowLooper.idleMainLooper();
        TvView tvView = (TvView) ((ViewGroup) activity.findViewById(R.id.tvViewsContainer)).getChildAt(0);
        ((TvView.TvInputCallback) ReflectionHelpers.getField(tvView, "mCallback")).onVideoAvailable(TvView.class.getName());

        assertEquals("[VOLUME_CHANGE, VOLUME_MUTE_CHANGE, ETI_HDD, SCREEN_OFF, SCREEN_ON, VIDEO_AVAILABLE, TV_VIEW_VIDEO_READY]",
                PageSide.eventNames().toString());
        assertEquals("7", PageSide.event("VOLUME_CHANGE").getJSONObject("data").getString("volume"));
        assertEquals("true", PageSide.event("VOLUME_MUTE_CHANGE").getJSONObject("data").getString("muted"));
        assertEquals("true", call(() -> page.get("CHANNELS_READY")));
    }

    @Test
    public void aMuteChangeWithNoActivityAliveIsDropped() {
        PageSide.start();
        Utility.instance = null;

        PageSide.activity.getApplication().sendBroadcast(new Intent("android.media.STREAM_MUTE_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();

        assertTrue(PageWebView.events.isEmpty());
    }
}
