/*
 * Exercises the network helpers inside a started app. ImageLoader fetches a catalogue poster from
 * the backend into image views, and LoaderCenter sends a SOAP request to a local HTTP server.
 * GraphicsMode NATIVE makes Robolectric decode and draw real bitmaps, so pixel colours and crop
 * sizes can be checked. Answers.of turns a callback into a returned value the test can assert on.
 */
package com.ixnenex.network;

import static com.mivanix.orbitnow.middleware.PlayerPage.until;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivanix.orbitnow.Answers;
import com.mivanix.orbitnow.MainActivity;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.model.ContentModel;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import host.AppStart;
import host.PageWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void catalogueImagesLoadThroughGlideFromTheBackend() throws Exception {
        MainActivity activity = AppStart.start();
        JSONObject ask = new JSONObject().put("id", "vod-1");
        // Asks the content manager for the details of vod-1. The first entry of data.list becomes
        // the model's data, and the poster URL is read from it.
        JSONObject answer = Answers.<JSONObject>of(done -> BackendProxy.getInstance().mContentManager.loadContentDetailsList(ask, done::accept));
        ContentModel vod = new ContentModel();
        vod.data = answer.optJSONObject("data").optJSONArray("list").optJSONObject(0);
        String poster = vod.getPoster();
        ImageView view = imageView(activity);
        // Each load gets its own view, so the failed load can't clear the drawable of the
        // successful one.
        ImageView missing = imageView(activity);

        assertEquals("loaded", Answers.<String>of(done -> load(poster, view, done)));
        // Renaming the poster path to one the backend doesn't serve drives the error callback.
        assertEquals("failed", Answers.<String>of(done -> load(poster.replace("poster-crimson", "poster-gone"), missing, done)));

        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The exact colour at the centre pixel shows that the served image itself was decoded and
        // drawn into the view.
        assertEquals(Color.rgb(178, 34, 52), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));

        ImageView cropped = imageView(activity);
        // loadAndCrop takes no listener, so the test polls for a BitmapDrawable. The 120x40 target
        // differs from the view's 60x90, so the result's size shows that the Point decided the
        // crop.
        ImageLoader.loadAndCrop(poster, cropped, new Point(120, 40));
        until(() -> cropped.getDrawable() instanceof BitmapDrawable);
        Bitmap crop = ((BitmapDrawable) cropped.getDrawable()).getBitmap();
        assertEquals("120x40", crop.getWidth() + "x" + crop.getHeight());
    }

    @Test
    public void aSoapRequestForTheBackendCarriesItsActionAndSecurityHeader() throws Exception {
        AppStart.start();
        CompletableFuture<Headers> headers = new CompletableFuture<>();
        // Port 0 lets the OS pick a free port, which is read back with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The headers are captured before the reply is sent. That makes getNow(null) non-null
            // once response.get has returned.
            headers.complete(exchange.getRequestHeaders());
            exchange.getRequestBody().readAllBytes();
            // The length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            CompletableFuture<String> response = new CompletableFuture<>();
            // With true and the AV_TRANSPORT request type, the request must carry the AVTransport
            // SetAVTransportURI SOAPACTION header and the vns-sec header asserted below.
            LoaderCenter.performRequestString("http://127.0.0.1:" + server.getAddress().getPort() + "/upnp", "<s:Envelope/>", true,
                    response::complete, URLLoader.RequestType.AV_TRANSPORT);
            assertEquals("ok", response.get(10, TimeUnit.SECONDS));
            assertEquals("\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"", headers.getNow(null).getFirst("SOAPACTION"));
            assertEquals("phantom", headers.getNow(null).getFirst("vns-sec"));
        } finally {
            // stop(0) shuts the server down without a delay, and it runs even when an assertion
            // fails.
            server.stop(0);
        }
    }

    private static ImageView imageView(MainActivity activity) {
        ImageView view = new ImageView(activity);
        // Gives each unattached view a fixed portrait size for the loader to work with.
        view.setLayoutParams(new ViewGroup.LayoutParams(60, 90));
        return view;
    }

    private static void load(String url, ImageView view, Consumer<String> done) {
        // Reduces the listener to a Consumer that receives "loaded" or "failed".
        ImageLoader.load(url, view, false, ImageLoader.ImageType.PORTRAIT, false, false, new ImageLoader.OnLoadImageListener() {
            @Override
            public void onImageLoaded() {
                done.accept("loaded");
            }

            @Override
            public void onErrorLoading() {
                done.accept("failed");
            }
        });
    }
}
