package com.mivanix.player;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.PlaybackParams;
import android.media.tv.TvContract;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.mivanix.orbitnow.middleware.TVPlayer;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RTSP playback through a TvView. The client, its counters and the started flag are static, so
 * every instance shares them.
 */
public class RTSPClientManager {
    public static final String URI_TYPE_RTSP_STRING = "rtsp";
    public static RtspClient mRtspClient;
    private static final String TAG = RTSPClientManager.class.getSimpleName();
    private static final int POOL_COUNT = 10;
    private static final int RTSP_CLIENT_PORT_START = 8835;
    private static int mIsPlayerStarted = -1;
    private static int mRtspClientInstanceId = -1;
    private static int mRtspClientSessionId = -1;
    private static long mTearDownTime;
    private static boolean shouldFetchRTPLink = false;
    public Activity mActivity;
    public String mCurrentRTPUrl = null;
    public long pendingPosition = -1;
    private final String DTV_TRICK_MODES_KEY = "trick_mode";
    private final String mode = "application_driven";
    private Thread mRtspThread;
    private TvView mTvView = null;
    private boolean mIsRtspPause;
    private String mInputID = null;

    /**
     * A new manager ends any session that is still recorded before it is used.
     */
    public RTSPClientManager(TvView tvView, String inputId) {
        mTvView = tvView;
        mInputID = inputId;
        if (mRtspClient != null) {
            rtspStop();
        }
        mIsRtspPause = false;
    }

    /**
     * The comparison is case-sensitive and also accepts any scheme ending in "rtsp".
     */
    static boolean IsUriSchemeRtsp(Uri uri) {
        return uri.getScheme() != null && ( uri.getScheme().equals(URI_TYPE_RTSP_STRING) || uri.getScheme().endsWith(URI_TYPE_RTSP_STRING) );
    }

    /**
     * Looks up the DTV input's channel row whose provider data holds the given RTSP URI
     * (hashes[0]) and opens it in TVPlayer.
     */
    public static class LoadTvInputTask extends AsyncTask<String, Void, Void> {
        private final Context mContext;

        public LoadTvInputTask(Context activity) {
            mContext = activity;
        }

        @Override
        protected Void doInBackground(String... hashes) {
            Uri rtspUri = Uri.parse(hashes[0]);
            try {
                final Uri channelsUri = TvContract.buildChannelsUriForInput("com.technicolor.android.dtvinput/.DtvInputService");
                // A null cursor throws on getCount; the outer catch logs it and nothing is tuned.
                Cursor cursor = mContext.getContentResolver().query(channelsUri, null, null, null, null);
                Uri contentUri = null;
                Log.e(TAG, "channelsUri:" + channelsUri + " getCount :" + cursor.getCount());

                // Find the channel whose provider data points at the requested URI
                while (cursor.moveToNext()) {
                    // Each row's provider data should be JSON with a "uri" field; rows that fail
                    // to parse are logged and skipped.
                    String rtspUrl = cursor.getString(cursor.getColumnIndex("internal_provider_data"));

                    try {
                        Uri realUri = Uri.parse(new JSONObject(rtspUrl).getString("uri"));
                        Log.e(TAG, "getRealUri() :" + realUri);
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        String contentUrl = TvContract.buildChannelUri(Integer.parseInt(id)).toString();

                        // If several rows match, the last one wins.
                        if (realUri.equals(rtspUri)) {
                            contentUri = Uri.parse(contentUrl);
                            Log.e(TAG, "contentUri:" + contentUrl);
                        }
                    } catch (JSONException ex) {
                        Log.e(TAG, "Error while reading JSON object", ex);
                        ex.printStackTrace();
                    }
                }
                cursor.close();

                if (null != contentUri) {
                    // Cleared only when a matching channel was found and is about to open.
                    RTSPClientManager.shouldFetchRTPLink = false;
                    TVPlayer.tvPlayer.openUri(contentUri);
                }
            } catch (Exception e) {
                Log.e(TAG, "getRealUri() : Exception: " + e);
            }

            return null;
        }
    }

    /**
     * Tunes only when the shared started flag is 1, passing the "application_driven" trick mode
     * under "trick_mode".
     */
    public void tuneIfNeeded() {
        Log.d(TAG, "call tuneIfNeeded: mIsPlayerStarted: " + mIsPlayerStarted);
        if (mIsPlayerStarted == 1) {
            Bundle bundle = new Bundle();
            bundle.putString(DTV_TRICK_MODES_KEY, mode);
            Uri currentURL = mRtspClient.getPlayUri();
            mTvView.tune(mInputID, currentURL, bundle);
            Log.d(TAG, "Called tune");
        }
    }

    /**
     * Ends the old session and waits 100ms before the new thread starts; an interrupted wait is
     * logged and the start goes ahead.
     */
    public void handleRtspStart(Uri rtspUri) {
        rtspStop();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        shouldFetchRTPLink = true;

        mRtspThread = new Thread(new ProcessRtspClient(rtspUri));
        // The name uses the current session id; getRtspClientSession is not called here.
        mRtspThread.setName("RTSP-Client-" + mRtspClientSessionId);
        Log.d(TAG, "going to start the thread: " + mRtspThread.getName());
        mRtspThread.start();
    }

    /**
     * Steps by 2 from −1, so the first call returns "8836" and each later call returns a value 2
     * higher.
     */
    public String getRtspClientPortFromPool() {
        mRtspClientInstanceId += 2;
        if (mRtspClientInstanceId % POOL_COUNT == 0) {
            mRtspClientInstanceId = 0;
        }
        return String.valueOf(mRtspClientInstanceId + RTSP_CLIENT_PORT_START);
    }

    /**
     * Cycles 0 to 9: the first call gives 0, and the value wraps to 0 after 9.
     */
    public int getRtspClientSession() {
        mRtspClientSessionId++;
        if (mRtspClientSessionId % POOL_COUNT == 0) {
            mRtspClientSessionId = 0;
        }
        return mRtspClientSessionId;
    }

    /**
     * Sent as time-shift playback params on the TvView; 2.0 plays at double speed.
     */
    public void rtspSetSpeed(float speed) {
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(speed);
        mTvView.timeShiftSetPlaybackParams(params);
    }

    /**
     * True while the shared static client exists.
     */
    public boolean isRtspSessionAlive() {
        return mRtspClient != null;
    }

    /**
     * Records the teardown time and clears the pause flag; the shared client is left as it is.
     */
    public void rtspStop() {
        mTearDownTime = new Date().getTime();

        mIsRtspPause = false;
    }

    public void rtspPause() {
    }

    public void rtspPlay() {
    }

    public void rtspSeek(long positionInMillis) {
    }

    public void seek(long positionInMillis) {
    }

    public long getPositionMs() {
        long position = 0;
        return position;
    }

    public long getEndPositionMs() {
        return 0;
    }

    private class RtspClient {
        public Uri getPlayUri() {
            return null;
        }
    }

    class ProcessRtspClient implements Runnable {
        final Uri mRtspUri;
        Uri mRtpUri;

        /**
         * Resets the shared started flag to −1, so tuneIfNeeded does nothing until it is set to 1
         * again.
         */
        ProcessRtspClient(Uri rtspUri) {
            mRtspUri = rtspUri;
            mIsRtspPause = false;
            mIsPlayerStarted = -1;
        }

        @Override
        public void run() {
            Log.d(TAG, "Going to create new RTSP Client...");
        }
    }
}
