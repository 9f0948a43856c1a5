/*
 * Drives the What's On and favourite channels screens the way the page opens them, in a
 * Robolectric TV configuration. Each test presses remote keys and reads back the screens' texts,
 * focus, page messages and current data. The middle test works on the shared NSTimer instead and
 * counts its ticks across background and foreground calls. Each test calls PageSide.start before
 * anything else, so the page side is up before a screen is opened or the timer is used.
 */
package com.mivanix.orbitnow;

import static com.mivanix.orbitnow.PageSide.call;
import static com.mivanix.orbitnow.Screens.focusedId;
import static com.mivanix.orbitnow.Screens.open;
import static com.mivanix.orbitnow.Screens.press;
import static com.mivanix.orbitnow.Screens.said;
import static com.mivanix.orbitnow.Screens.texts;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.lanbevio.core.components.UIImageView;
import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.utils.NSTimer;
import com.mivanix.orbitnow.views.home.FavoriteChannels;
import com.mivanix.orbitnow.views.home.WhatsOnView;

import host.AppStart;
import host.PageWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** What's On with the operator's barker channel, and the favourite channels grid, as the page opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelScreensTest {

    @Test
    public void whatsOnShowsTheBarkerChannelPlaysItAndFollowsTheHour() throws Exception {
        // The page has to be started first; open then asks it for the screen by its page name.
        PageSide.start();
        WhatsOnView whatsOn = (WhatsOnView) open("whatsonview");
        // Takes the bitmap behind the barker cell's icon through ReflectionHelpers, so the
        // rendered picture can be checked pixel by pixel; NATIVE graphics mode gives the bitmap
        // real pixels.
        Bitmap picture = ((BitmapDrawable) ((UIImageView) ReflectionHelpers.getField(whatsOn, "barkerChannelCell")).getIcon().getDrawable()).getBitmap();
        assertEquals(Color.rgb(25, 42, 86), picture.getPixel(80, 45));
        assertEquals(List.of("Press OK to watch"), texts(whatsOn));

        // One OK press on the barker cell sends a click log and a play request to the page, and
        // channel ch-4 becomes the current data.
        press(KEYCODE_DPAD_CENTER);
        assertEquals(List.of("logContentClicked", "PLAY_BARKER"), said());
        assertEquals("ch-4", new JSONObject(call(Utility.instance::getCurrentData)).getString("id"));
        // Two more OK presses take the picture-in-picture frame to the full screen width, and a
        // second text in HH:MM form joins the hint.
        press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertEquals(whatsOn.getScreenWidth(), Utility.instance.pipTargetView.getFrameWidth());
        assertTrue(texts(whatsOn).toString(), texts(whatsOn).get(1).matches("\\d\\d:\\d\\d"));

        // Three back presses end with a single TOGGLE_HEADER message to the page.
        press(KEYCODE_BACK, KEYCODE_BACK, KEYCODE_BACK);
        assertEquals(List.of("TOGGLE_HEADER"), said());
    }

    @Test
    public void theClockKeepsItsRateWhenTheAppComesBackToTheForeground() throws Exception {
        PageSide.start();
        // NSTimer is a shared instance, so the listener is removed again before the assert to stop
        // it counting beyond this test.
        NSTimer timer = NSTimer.getInstance();
        AtomicInteger ticks = new AtomicInteger();
        NSTimer.Listener counter = new NSTimer.Listener() {
            @Override
            public void onTick() {
                ticks.incrementAndGet();
            }

            @Override
            public String getTickTag() {
                return "counter";
            }
        };
        timer.addListener(counter);

        // One background call followed by two foreground calls under the same tag. The rate is
        // kept only if 330 ms of idled main looper still gives exactly eleven ticks, which is one
        // tick every 30 ms.
        timer.enterBackground("test");
        timer.enterForeground("test");
        timer.enterForeground("test");
        ShadowLooper.idleMainLooper(330, TimeUnit.MILLISECONDS);
        timer.removeListener(counter);

        assertEquals(11, ticks.get());
    }

    @Test
    public void favouritesShowTheProfilesChannelsAndFollowThePage() throws Exception {
        PageSide.start();
        FavoriteChannels favourites = (FavoriteChannels) open("favoritechannels");
        assertEquals(List.of("Orbit One", "Orbit Kids"), texts(favourites));
        // Two right presses pass both channel cells and land on the tile for adding more
        // favourites.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals("add_more_favorites", focusedId(favourites));

        // Swaps the stored favourites for ch-2 and ch-3. setFavoriteChannels runs on the page side
        // and settle lets the grid redraw; the grid then shows the new channels in place of Orbit
        // One.
        Utility.instance.set("FAVORITES_MAP", "{\"ch-2\":{},\"ch-3\":{}}");
        call(() -> Utility.instance.setFavoriteChannels("-1"));
        AppStart.settle();
        assertEquals(List.of("Orbit News", "Orbit Kids"), texts(favourites));
    }
}
