package host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.tv.TvContract;
import android.view.View;

import com.mivanix.orbitnow.MainActivity;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.ixnenex.network.URLLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Starts MainActivity and lets the page boot (its splash hides 2 s after it asks), with the app's
     * backend setting pointing at the backend stand-in unless something else was stored there, then
     * lets the backend's answers come in.
     */
    public static MainActivity start() {
        return start(null);
    }

    /** The same, as the TV starts the app for an intent (a picked search result's VIEW, say). */
    public static MainActivity start(Intent intent) {
        LocalStorage.initialize(RuntimeEnvironment.getApplication());
        if (LocalStorage.getString("BACKEND") == null) {
            LocalStorage.setString("BACKEND", BackendServer.shared().base);
        }
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY); // the device's TV provider
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        return activity;
    }

    /**
     * Runs the main thread's work while requests are in flight (their answers come on OkHttp's
     * threads and post to it), until none has been for a second.
     */
    public static void settle() {
        for (int quiet = 0, round = 0; quiet < 20 && round < 400; round++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            quiet = URLLoader.loaderArrayList.isEmpty() ? quiet + 1 : 0;
        }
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
