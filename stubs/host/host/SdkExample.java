package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdLoader;
import com.branovex.sdk.ima.SdkPluginsExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Runs the SDK plug-ins example (com.branovex.sdk.ima.SdkPluginsExample) on the TV host with the
 * stream server's content and ad tag, skips the skippable ads and lets the others play through,
 * printing the log. Run by the README's example command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.TV_SCREEN)
public class SdkExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AdLoader ads = SdkPluginsExample.run(RuntimeEnvironment.getApplication(),
                StreamServer.url("vod/master.m3u8"), StreamServer.url("ads/vmap.xml"));
        for (int i = 0; i < 2000 && ads.getCurrentAd() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        for (Ad ad = ads.getCurrentAd(); ad != null; ad = ads.getCurrentAd()) {
            System.out.println("playing ad " + ad.id + " \"" + ad.title + "\" (position " + ad.position + ", "
                    + ad.durationMs + " ms, skippable " + ad.isSkippable + ")");
            if (ad.isSkippable) {
                ads.getAdApi().skipAd();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ad.durationMs));
            }
        }
        ads.release();
    }
}
