package com.branovex.sdk.ima;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.RetryConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.branovex.logutils.Log;
import com.branovex.sdk.youbora.YouboraPlugin;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.npaw.youbora.lib6.plugin.Options;

/**
 * The SDK's plug-ins at work, as the SDK uses them: the User-Agent and a NetworkConfiguration of
 * its requests, Youbora analytics on a controller, and an ad tag's IMA ads played into that
 * controller along with the content. Results go to the log; the ad events follow as the ads play.
 * Run on the TV host by host.SdkExample (see README).
 */
public final class SdkPluginsExample {

    private static final String TAG = "SdkPluginsExample";

    private SdkPluginsExample() {
    }

    /**
     * Runs the example; returns the ad loader that plays the tag's ads.
     */
    public static AdLoader run(Context context, String contentUrl, String adTagUrl) {
        UserAgent.register("App", "Orbit Now");
        Log.i(TAG, "User-Agent: " + new UserAgent());

        NetworkConfiguration network = new NetworkConfiguration.Builder().manifestReadTimeoutMs(4000)
                .retryConfiguration(new RetryConfiguration(5, 500)).get();
        Parcel parcel = Parcel.obtain();
        network.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NetworkConfiguration copy = NetworkConfiguration.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Log.i(TAG, "manifest read timeout " + copy.readTimeoutMs(0) + " ms, retries " + copy.manifestRetryConfiguration
                + "; parcel copy equal: " + copy.equals(network) + ", same hash: " + (copy.hashCode() == network.hashCode()));

        YouboraPlugin youbora = new YouboraPlugin("example-account");
        PlayerSDK.register(youbora);
        youbora.init(context);
        PlayerController controller = new PlayerView(context).getPlayerController();
        Options options = new Options();
        options.setContentTitle("Example");
        controller.setAnalyticsMetaData(YouboraPlugin.createMetadata(false, "example-1", options));
        Log.i(TAG, "Youbora session on the controller reports " + controller.getAnalyticsSession().getMetaData().extra);

        AdLoader adLoader = new ImaAdsLoader(ImaAdRequest.fromAdRequest(new AdRequest(adTagUrl)), new ImaSdkSettings());
        adLoader.setPlayerController(controller);
        Bundle content = new Bundle();
        content.putString(PlayerController.INTENT_URL, contentUrl);
        content.putBoolean(PlayerController.INTENT_START_PLAYING, true);
        controller.open(content);
        adLoader.createMediaSource(PlayerConfig.fromBundle(content), null, new AdLoader.Listener() {
            @Override
            public void onMediaSource(MediaSource mediaSource) {
                Log.i(TAG, "content with ads: " + mediaSource.getUri());
                ((AdsMediaSource) mediaSource).prepareSource();
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "no media source: " + error);
            }
        });
        return adLoader;
    }
}
