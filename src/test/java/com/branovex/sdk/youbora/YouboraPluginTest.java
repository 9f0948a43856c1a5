/*
 * Checks how the Youbora plugin registers with the player SDK, flushes offline events on init and
 * carries sessions begun from the page's bridge. What it would send is read from the "Youbora" log
 * tag. The tests run on a TV-screen configuration, with PageWebView shadowing the page's web view.
 * ENABLE_OFFLINE_ANALYTICS is static and shared between tests, so the test that clears it restores
 * it in a finally block.
 */
package com.branovex.sdk.youbora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlayerView;
import com.mivanix.orbitnow.middleware.PlayerPage;
import com.mivanix.orbitnow.middleware.Utility;

import host.AppStart;
import host.PageWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class YouboraPluginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What the Youbora stand-in was given to send, in order. */
    private static List<String> sentToYoubora(String start) {
        // Filtering by prefix gives each test only the kind of event it checks, in the order
        // logged.
        return ShadowLog.getLogsForTag("Youbora").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(start)).collect(Collectors.toList());
    }

    @Test
    public void registersItsControllerPluginWithTheSdkUnlessDisabled() {
        // A controller plugin is already registered before this test registers any, so the size
        // taken next is the baseline.
        assertTrue(PlayerSDK.getPlayerPlugins().stream().anyMatch(plugin -> plugin instanceof YouboraControllerPlugin));
        int registered = PlayerSDK.getPlayerPlugins().size();

        YouboraPlugin disabled = new YouboraPlugin("account");
        // Registering a disabled plugin leaves the count unchanged, while an enabled one adds
        // exactly one.
        disabled.setEnabled(false);
        PlayerSDK.register(disabled);
        assertEquals(registered, PlayerSDK.getPlayerPlugins().size());
        PlayerSDK.register(new YouboraPlugin("account"));
        assertEquals(registered + 1, PlayerSDK.getPlayerPlugins().size());
        // With a plugin registered, a newly built view's controller has an analytics session.
        assertNotNull(new PlayerView(context).getPlayerController().getAnalyticsSession());
    }

    @Test
    public void initFlushesOfflineEventsWithAPluginFromTheAccountCodeUnlessOfflineAnalyticsIsOff() {
        new YouboraPlugin("second-account").init(context);
        // With the flag off, init for third-account sends nothing, which is why the expected list
        // stops at second-account.
        YouboraPlugin.ENABLE_OFFLINE_ANALYTICS = false;
        try {
            new YouboraPlugin("third-account").init(context);
        } finally {
            YouboraPlugin.ENABLE_OFFLINE_ANALYTICS = true;
        }

        // The first is MyApplication's plugin at the start.
        assertEquals(Arrays.asList("offline events sent for account YOUR_YOUBORA_ACCOUNT_CODE",
                "offline events sent for account second-account"), sentToYoubora("offline"));
    }

    @Test
    public void thePagesSessionsGoThroughTheAppsYouboraPlugin() {
        AppStart.start();
        Utility utility = PlayerPage.bridge("Utility");
        // The first begin carries a screen name. The second has none, and the log shows it falling
        // back to "MainActivity" after the first session ends.
        utility.set("BEGIN_YOUBORA_SESSION", "{\"username\":\"viewer-7\",\"screenName\":\"Home\"}");
        utility.set("BEGIN_YOUBORA_SESSION", "{\"username\":\"viewer-8\"}");
        // The end call takes an empty value and closes the session that is still open.
        utility.set("END_YOUBORA_SESSION", "");

        assertEquals(Arrays.asList("session begins on Home for viewer-7", "session on Home ends",
                "session begins on MainActivity for viewer-8", "session on MainActivity ends"), sentToYoubora("session"));
    }
}
