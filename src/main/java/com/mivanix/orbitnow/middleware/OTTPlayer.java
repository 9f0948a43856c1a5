/*
 * Lets web-page JavaScript drive one native video player that is built on demand inside a
 * FrameLayout. Setup, open and stop calls are run on the main thread in call order through
 * runOnUiThread. Setup and open calls first call initOttPlayer, then set flags on the player, open
 * the URL and show the container. stop's queued task tears the player down and sets the reference
 * to null, so the next setup or open call creates a new one. Getters and simple controls go
 * straight to the player on the calling thread, returning 0 or null when there is no player.
 */
package com.mivanix.orbitnow.middleware;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.player.AbstractPlayer;
import com.mivanix.player.PrestoPlayerEx;

import org.json.JSONException;
import org.json.JSONObject;

public class OTTPlayer {

    /**
     * Null until initOttPlayer builds it. It goes back to null in stop's queued task and in
     * initOttPlayer(true). All methods share this instance, so the flags set by one open call stay
     * on the player until it is rebuilt.
     */
    public AbstractPlayer mOTTPlayer;
    /**
     * Compared by identity with Utility.instance.mOTTPlayerContainer to decide which Utility slot
     * a new player is stored in, and used as the parent view of that player.
     */
    public FrameLayout mOTTPlayerContainer;

    /**
     * Creates the player if needed, so the configuration can be sent before open(). Runs on the
     * main thread, after a queued stop(), so it reaches the player that the next open() plays.
     */
    @JavascriptInterface
    public void setupDRMConfiguration(String configurationJsonString)
    {
        runOnUiThread(() -> {
            initOttPlayer();

            if (mOTTPlayer != null) {
                // Cleared first so that malformed JSON leaves no configuration, rather than the
                // one from an earlier call.
                mOTTPlayer.drmConfiguration = null;

                try {
                    mOTTPlayer.drmConfiguration = new JSONObject(configurationJsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setupMetadataOptions(String metadataOptionsJsonString)
    {
        runOnUiThread(() -> {
            initOttPlayer();

            if (mOTTPlayer != null) {
                // Cleared before parsing for the same reason: bad JSON leaves null, not stale
                // options.
                mOTTPlayer.metadataOptions = null;

                try {
                    mOTTPlayer.metadataOptions = new JSONObject(metadataOptionsJsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setStartPosition(int seconds) {
        if (mOTTPlayer != null) {
            // Converts seconds to milliseconds, for example 90 to 90000. This runs on the calling
            // thread and does not create a player, so it has an effect only while a player already
            // exists.
            mOTTPlayer.mStartPosition = seconds * 1000;
        }
    }

    @JavascriptInterface
    public void open(final String url, final boolean isLive, final boolean isDash)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creates the player if stop or nothing before has left one. Because this code is
                // already on the main thread, the view is added to the container synchronously,
                // before open(url).
                initOttPlayer();

                if (mOTTPlayer != null) {
                    mOTTPlayer.mIsLive = isLive;
                    mOTTPlayer.mIsDash = isDash;
                    // Cleared because openAudio and showBackground set it on the same player
                    // instance.
                    mOTTPlayer.mIsFile = false;
                    mOTTPlayer.open(url);

                    mOTTPlayerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void openAudio(final String url)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initOttPlayer();

                if (mOTTPlayer != null) {
                    // Audio is played as a non-live, non-DASH file.
                    mOTTPlayer.mIsLive = false;
                    mOTTPlayer.mIsDash = false;
                    mOTTPlayer.mIsFile = true;
                    mOTTPlayer.open(url);

                    mOTTPlayerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void openAd(final String url)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initOttPlayer();

                if (mOTTPlayer != null) {
                    // Only mIsLive is set here, so mIsDash and mIsFile keep whatever an earlier
                    // open call left on this player.
                    mOTTPlayer.mIsLive = false;
                    mOTTPlayer.openAd(url);

                    mOTTPlayerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void openHLSAd(final String url)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initOttPlayer();

                if (mOTTPlayer != null) {
                    mOTTPlayer.mIsLive = false;
                    mOTTPlayer.openHLSAd(url);

                    mOTTPlayerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void openLive(final String url)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initOttPlayer();

                if (mOTTPlayer != null) {
                    // As with the ad calls, mIsDash and mIsFile are left unchanged from the
                    // previous open.
                    mOTTPlayer.mIsLive = true;
                    mOTTPlayer.open(url);
                    mOTTPlayerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void stop()
    {
        // No player means nothing to stop, and no teardown is queued.
        if (mOTTPlayer == null) {
            return;
        }

        // Cleared at once on the calling thread, before the queued teardown runs.
        mOTTPlayer.drmConfiguration = null;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because an earlier queued stop may already have set the reference
                // to null.
                if (mOTTPlayer == null) {
                    return;
                }

                mOTTPlayer.stop();
                if (mOTTPlayer != null) {
                    mOTTPlayer.detach();
                }
                // Removed and cleared so the next setup or open call builds a fresh player.
                mOTTPlayerContainer.removeView(mOTTPlayer);
                mOTTPlayer = null;
                // Hidden last, so the web content under the container is visible until a later
                // open call shows it again.
                mOTTPlayerContainer.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void play()
    {
        // Playback controls are not queued to the main thread. When there is no player they do
        // nothing.
        if (mOTTPlayer != null) {
            mOTTPlayer.play();
        }
    }

    @JavascriptInterface
    public void pause()
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.pause();
        }
    }

    @JavascriptInterface
    public void togglePause()
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.togglePause();
        }
    }

    @JavascriptInterface
    public void setPosition(long position)
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.seekTo(position);
        }
    }

    @JavascriptInterface
    public long getDuration()
    {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getDuration();
        }

        // 0 stands in for "no player" in the numeric getters.
        return 0;
    }

    @JavascriptInterface
    public long getPosition()
    {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getPosition();
        }

        return 0;
    }

    @JavascriptInterface
    public String getAudioTracks()
    {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getAudioTracks();
        }
        // The string getters return null when there is no player.
        return null;
    }

    @JavascriptInterface
    public String getCurrentAudioTrack() {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getCurrentAudioTrack();
        }
        return null;
    }

    @JavascriptInterface
    public void setAudioTrack(String language)
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.setAudioTrack(language);
        }
    }

    @JavascriptInterface
    public String getSubtitlesTracks()
    {
        if(mOTTPlayer != null)
        {
            return mOTTPlayer.getSubtitlesTracks();
        }
        return null;
    }
    @JavascriptInterface
    public void setSubtitleTrack(String language)
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.setSubtitleTrack(language);
        }
    }   
    @JavascriptInterface
    public String getCurrentSubtitleTrack()
    {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getCurrentSubtitleTrack();
        }
        return null;
    }

    @JavascriptInterface public void getSpeed(){};
    @JavascriptInterface public void setSpeed(int speed){}

    @JavascriptInterface
    public String getQualities()
    {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getQualities();
        }

        return null;
    }

    @JavascriptInterface
    public String getQuality()
    {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getQualityData();
        }

        return null;
    }

    @JavascriptInterface
    public void setQuality(String quality)
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.setQuality(quality);
        }
    }

    @JavascriptInterface
    public void editSubtitleSize(int percentage)
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.editSubtitleSize(percentage);
        }
    }

    @JavascriptInterface
    public void setDisplay(String displayString)
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.setDisplay(displayString);
        }
    }

    @JavascriptInterface
    public void setScalingMode(int scalingMode)
    {
        if (mOTTPlayer != null) {
            mOTTPlayer.setScalingMode(scalingMode);
        }
    }

    @JavascriptInterface
    public long getSeekRange()
    {
        if (mOTTPlayer != null) {
            return  mOTTPlayer.getSeekableRange();
        }

        return 0;
    }

    /**
     * On the main thread the runnable runs synchronously. From any other thread, such as the
     * JavaScript bridge thread, it is posted to the main looper's queue. Posts run in order, so a
     * stop followed by an open from script takes effect in that order.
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
        // Queued like the open calls, but it never creates a player.
        runOnUiThread(() -> {
            if (mOTTPlayer != null) {
                mOTTPlayer.setCropScale();
            }
        });
    }

    @JavascriptInterface
    public int getVideoViewWidth() {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getVideoViewWidth();
        }

        return 0;
    }

    @JavascriptInterface
    public int getVideoViewHeight() {
        if (mOTTPlayer != null) {
            return mOTTPlayer.getVideoViewHeight();
        }

        return 0;
    }

    @JavascriptInterface
    public void showBackground()
    {
        runOnUiThread(() -> {
            // With no player, this call only creates one and returns, so the background starts
            // playing only on a later call.
            if (mOTTPlayer == null) {
                initOttPlayer();
                return;
            }

            // Leaves an already running background video alone instead of reopening it.
            if (mOTTPlayer.isBackground) {
                return;
            }

            String videoSrc = Tools.getDefaultVisual("background_video");
            // With no background_video visual configured, nothing is opened and the container's
            // visibility is unchanged.
            if (Tools.isNullOrEmpty(videoSrc)) {
                return;
            }

            mOTTPlayer.mIsLive = false;
            mOTTPlayer.mIsDash = true;
            mOTTPlayer.mIsFile = true;
            mOTTPlayer.open(videoSrc, true, true);

            mOTTPlayerContainer.setVisibility(View.VISIBLE);
        });
    }

    @JavascriptInterface
    public void initOttPlayer() {
        // Only creates a player when there is none, so repeated setup and open calls share one
        // player.
        if (mOTTPlayer == null) {

            // Captured so that the posted task below adds the view to the container this call saw.
            FrameLayout container = mOTTPlayerContainer;
            mOTTPlayer = new PrestoPlayerEx(MyApplication.sharedInstance.getApplicationContext());
            // Utility keeps the main and the background player, each by its container.
            if (container == Utility.instance.mOTTPlayerContainer) {
                Utility.instance.mOTTPlayer = mOTTPlayer;
            } else {
                Utility.instance.mBackgroundOTTPlayer = mOTTPlayer;
            }
            // Runs at once on the main thread, or later from any other thread. The getParent check
            // avoids adding a view that already has a parent, which Android rejects with an
            // exception.
            runOnUiThread(() -> {
                if (container != null && mOTTPlayer != null) {
                    if (mOTTPlayer.getParent() == null) {
                        container.addView(mOTTPlayer);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void initOttPlayer(boolean forceCreateNew) {
        // Detaching and dropping the reference makes the following initOttPlayer() build and
        // register a new player in place of the current one.
        if (forceCreateNew) {
            if (mOTTPlayer != null) {
                mOTTPlayer.detach();
                mOTTPlayer = null;
            }
        }

        initOttPlayer();
    }
}
