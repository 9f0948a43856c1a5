package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.tv.TvContract;
import android.view.View;

import com.mivanix.orbitnow.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The program's start on its host here (Robolectric stands in for the TV): the launcher activity comes
 * up as a TV starts it, the page stand-in (PageWebView) boots, the main window is written to
 * target/start.png and the events the shell sent to the page are printed. Run by the README's start
 * command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, DtvInputTvView.class, DtvInputRecordingClient.class}, qualifiers = AppStart.TV_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** A 1920x1080 TV screen. */
    public static final String TV_SCREEN = "w960dp-h540dp-land-xhdpi";

    /** Starts MainActivity and lets the page boot (its splash hides 2 s after it asks). */
    public static MainActivity start() {
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY); // the device's TV provider
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = start();
        View window = activity.getWindow().getDecorView();
        Bitmap image = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(image));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main window: target/start.png (" + image.getWidth() + "x" + image.getHeight() + ")");
        PageWebView.events.forEach(event -> System.out.println("to the page: " + event));
    }
}
