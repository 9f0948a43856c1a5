/*
 * Lets web-page JavaScript control a picture-in-picture player through mPipPlayer. The class never
 * creates a player: mPipPlayer has to be assigned from outside, and open() replaces it with the
 * player of Utility.instance.pipTargetView. The open calls, stop and setCropScale are run on the
 * main thread through runOnUiThread, while the other calls act on the player from the calling
 * thread. Apart from the empty methods and open, every method dereferences mPipPlayer directly, so
 * it must be set before they are called.
 */
package com.mivanix.orbitnow.middleware;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.mivanix.player.AbstractPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PIPPlayer {

    /**
     * Public so the owner can assign it. open() reassigns it to the target view's player.
     */
    public AbstractPlayer mPipPlayer;

    @JavascriptInterface
    public void setupDRMConfiguration(String configurationJsonString)
    {
        // Cleared first, so that malformed JSON leaves no configuration rather than the previous
        // one. open() passes this value on.
        mPipPlayer.drmConfiguration = null;
        try {
            mPipPlayer.drmConfiguration = new JSONObject(configurationJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setupMetadataOptions(String metadataOptionsJsonString)
    {
        mPipPlayer.metadataOptions = null;
        try {
            mPipPlayer.metadataOptions = new JSONObject(metadataOptionsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setStartPosition(int seconds) {
        // Converts seconds to milliseconds, for example 30 to 30000.
        mPipPlayer.mStartPosition = seconds * 1000;
    }

    /**
     * The URL and the current DRM configuration go to pipTargetView, which plays them in its own
     * player; that player becomes mPipPlayer, so the other calls act on it. isLive and isDash are
     * not used. Set the DRM configuration before calling this. Nothing happens if no target view
     * is set.
     */
    @JavascriptInterface
    public void open(final String url, final boolean isLive, final boolean isDash)
    {
        runOnUiThread(() -> {
            if (Utility.instance.pipTargetView != null) {
                Utility.instance.pipTargetView.playPipContent(url, mPipPlayer.drmConfiguration);
                mPipPlayer = Utility.instance.pipTargetView.mPipPlayer;
            }
        });
    }

    @JavascriptInterface
    public void openAudio(final String url)
    {
        runOnUiThread(() -> {
            // Same flag combination that OTTPlayer.openAudio uses for audio files.
            mPipPlayer.mIsLive = false;
            mPipPlayer.mIsDash = false;
            mPipPlayer.mIsFile = true;
            mPipPlayer.open(url);
        });
    }

    @JavascriptInterface
    public void openAd(final String url)
    {
        runOnUiThread(() -> {
            // Only mIsLive is set, so mIsDash and mIsFile keep earlier values.
            mPipPlayer.mIsLive = false;
            mPipPlayer.openAd(url);
        });
    }

    @JavascriptInterface
    public void openHLSAd(final String url)
    {
        runOnUiThread(() -> {
            mPipPlayer.mIsLive = false;
            mPipPlayer.openHLSAd(url);
        });
    }

    @JavascriptInterface
    public void openLive(final String url)
    {
        runOnUiThread(() -> {
            mPipPlayer.mIsLive = true;
            mPipPlayer.open(url);
        });
    }

    @JavascriptInterface
    public void stop()
    {
        // The configuration is cleared on the calling thread, while stop runs on the main thread.
        // Unlike OTTPlayer, the player is kept and not detached.
        mPipPlayer.drmConfiguration = null;
        runOnUiThread(() -> mPipPlayer.stop());
    }

    @JavascriptInterface
    public void play()
    {
        // Direct calls with no thread switch.
        mPipPlayer.play();
    }

    @JavascriptInterface
    public void pause()
    {
        mPipPlayer.pause();
    }

    @JavascriptInterface
    public void togglePause()
    {
        mPipPlayer.togglePause();
    }

    @JavascriptInterface
    public void setPosition(long position)
    {
        mPipPlayer.seekTo(position);
    }

    @JavascriptInterface
    public long getDuration()
    {
        return mPipPlayer.getDuration();
    }

    @JavascriptInterface
    public long getPosition()
    {
        return mPipPlayer.getPosition();
    }

    @JavascriptInterface
    public String getAudioTracks()
    {
        return mPipPlayer.getAudioTracks();
    }

    @JavascriptInterface
    public String getCurrentAudioTrack() {
        return mPipPlayer.getCurrentAudioTrack();
    }

    @JavascriptInterface
    public void setAudioTrack(String language)
    {
        mPipPlayer.setAudioTrack(language);
    }

    @JavascriptInterface
    public String getSubtitlesTracks()
    {
        return mPipPlayer.getSubtitlesTracks();
    }
    @JavascriptInterface
    public void setSubtitleTrack(String language)
    {
        mPipPlayer.setSubtitleTrack(language);
    }   
    @JavascriptInterface
    public String getCurrentSubtitleTrack()
    {
        return mPipPlayer.getCurrentSubtitleTrack();
    }

    @JavascriptInterface public void getSpeed(){};
    @JavascriptInterface public void setSpeed(int speed){}

    @JavascriptInterface
    public String getQualities()
    {
        return mPipPlayer.getQualities();
    }

    @JavascriptInterface
    public String getQuality()
    {
        return mPipPlayer.getQualityData();
    }

    @JavascriptInterface
    public void setQuality(String quality)
    {
        mPipPlayer.setQuality(quality);
    }

    @JavascriptInterface
    public void editSubtitleSize(int percentage)
    {
        mPipPlayer.editSubtitleSize(percentage);
    }

    @JavascriptInterface public void setDisplay(String displayString){}

    @JavascriptInterface
    public long getSeekRange()
    {
        return  mPipPlayer.getSeekableRange();
    }

    /**
     * Runs the runnable synchronously on the main thread, otherwise posts it to the main looper.
     * Queued calls keep the order in which script made them.
     */
    protected void runOnUiThread(Runnable runnable) {

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    @JavascriptInterface
    public void setCropScale() {
        // Queued to the main thread like the open calls.
        runOnUiThread(() -> mPipPlayer.setCropScale());
    }
}
