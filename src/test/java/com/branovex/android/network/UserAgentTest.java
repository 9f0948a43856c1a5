/*
 * Robolectric tests of the User-Agent string, which is built from process-wide static settings:
 * the enabled field flags, the registered name/value pairs and the non-ASCII stripping switch. One
 * test plays a stream through the app's page bridge and reads the header that the local stream
 * server received; the others compare new UserAgent().toString() directly. The @After method
 * restores these settings so one test does not affect the next.
 */
package com.branovex.android.network;

import static com.mivanix.orbitnow.middleware.PlayerPage.awaitState;
import static com.mivanix.orbitnow.middleware.PlayerPage.bridge;
import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.mivanix.orbitnow.middleware.OTTPlayer;

import host.AppStart;
import host.PageWebView;
import host.StreamServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class UserAgentTest {

    @After
    public void resetTheProcessWideSettings() {
        // These three flags are the ones the first test's expected header shows: Model, Api and
        // ExoPlayerLib.
        UserAgent.setFields(UserAgent.FLAG_ENABLE_MODEL | UserAgent.FLAG_ENABLE_API_LEVEL | UserAgent.FLAG_ENABLE_EXO_VERSION);
        // Overwrites the App value that the tests register.
        UserAgent.register("App", null);
        UserAgent.STRIP_NON_ASCII_CHARACTERS = true;
    }

    @Test
    public void theSdksStreamRequestsCarryItsUserAgentWithRegisteredValues() throws Exception {
        PageWebView.events.clear();
        AppStart.start();
        UserAgent.register("App", "Orbit Now");
        OTTPlayer ottPlayer = bridge("ottPlayer");
        ottPlayer.open(StreamServer.url("vod/master.m3u8"), false, false);
        // Waits for the player's state change, so the manifest request has been made before its
        // headers are read.
        awaitState("STATE_CHANGED", 0);

        // The space in "Orbit Now" reaches the header as an underscore.
        assertEquals("branoVexAndroidSDK/4.2.75 (Model/robolectric Api/35 ExoPlayerLib/2.11.7 App/Orbit_Now)",
                StreamServer.requests.get("vod/master.m3u8").getFirst("User-Agent"));
    }

    @Test
    public void theFieldFlagsChooseTheReportedFields() {
        // ANDROID_ID is set so the Device field has a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tv-0042");
        UserAgent.enableFields(UserAgent.FLAG_ENABLE_DEVICE_ID);
        UserAgent.disableFields(UserAgent.FLAG_ENABLE_MODEL | UserAgent.FLAG_ENABLE_EXO_VERSION);

        assertEquals(UserAgent.FLAG_ENABLE_API_LEVEL | UserAgent.FLAG_ENABLE_DEVICE_ID, UserAgent.getEnabledFields());
        assertEquals("branoVexAndroidSDK/4.2.75 (Api/35 Device/tv-0042)", new UserAgent().toString());
    }

    @Test
    public void nonAsciiCharactersAreDroppedUnlessStrippingIsOff() {
        UserAgent.setFields(0);
        UserAgent.register("App", "Orbit\tNöw");
        // The tab and the ö are dropped, so "Orbit\tNöw" becomes "OrbitNw".
        assertEquals("branoVexAndroidSDK/4.2.75 (App/OrbitNw)", new UserAgent().toString());

        UserAgent.STRIP_NON_ASCII_CHARACTERS = false;
        assertEquals("branoVexAndroidSDK/4.2.75 (App/Orbit\tNöw)", new UserAgent().toString());
    }
}
