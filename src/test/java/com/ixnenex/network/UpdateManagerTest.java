/*
 * Drives the app's update manager with remote-control key sequences. MENU then yellow, green, blue
 * downloads the update package, and MENU then blue, green, yellow hands it to the package
 * installer. The first test compares the downloaded bytes with the served file and inspects the
 * installer intent that was started. The second points the backend at an unreachable address and
 * checks that no file is left and no activity starts. The manager is read from the activity's
 * private updateManager field by reflection.
 */
package com.ixnenex.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.mivanix.orbitnow.MainActivity;
import com.mivanix.orbitnow.middleware.LocalStorage;

import host.AppStart;
import host.DtvInputRecordingClient;
import host.DtvInputTvView;
import host.PageWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, DtvInputTvView.class, DtvInputRecordingClient.class}, qualifiers = AppStart.TV_SCREEN)
public class UpdateManagerTest {

    // press dispatches each code as a down event and then an up event, in array order.
    private static final int[] DOWNLOAD = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_PROG_YELLOW, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_PROG_BLUE};
    private static final int[] INSTALL = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_PROG_BLUE, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_PROG_YELLOW};

    @Test
    public void theDownloadSequenceFetchesThePackageAndTheInstallSequenceHandsItToTheInstaller() throws Exception {
        MainActivity activity = AppStart.start();
        File file = ((UpdateManager) ReflectionHelpers.getField(activity, "updateManager")).getPackageFile();

        press(activity, DOWNLOAD);
        // Returns after about 5 s even if the file never appears, and then the byte comparison
        // fails.
        waitFor(file);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/host/backend/download/com.madarat.orbittv.apk")), Files.readAllBytes(file.toPath()));

        press(activity, INSTALL);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI from the app's file provider rather than a file path.
        assertEquals("content://com.madarat.orbittv.fileprovider/update/com.madarat.orbittv.apk", installer.getData().toString());
        // Masking the flags means other flags set on the intent don't affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void withTheBackendDownOrNothingDownloadedNothingBreaksOrStarts() throws Exception {
        LocalStorage.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        // Stored before the app starts, so the update manager sends its download to this address.
        LocalStorage.setString("BACKEND", "http://127.0.0.1:1/vcs/v1");
        MainActivity activity = AppStart.start();
        UpdateManager updates = ReflectionHelpers.getField(activity, "updateManager");

        press(activity, DOWNLOAD);
        // Gives the failing download time to end before the install keys are pressed.
        Thread.sleep(500);
        press(activity, INSTALL);

        assertFalse(updates.getPackageFile().exists());
        // The ".part" file is checked as well, so a failed download must leave neither the package
        // nor its partial file.
        assertFalse(new File(updates.getPackageFile().getPath() + ".part").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void press(MainActivity activity, int... keys) {
        // Each getNextStartedActivity call removes the intent it returns, so the empty loop drains
        // the queue. Afterwards, any started activity can only come from these keys.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the start opened (the permission request) is not the update's
        }
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    private static void waitFor(File file) throws InterruptedException {
        // Waits at most 100 times for 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
    }
}
