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
import android.os.SystemClock;
import android.util.Log;

import com.mivanix.orbitnow.helpers.JSONHelper;
import com.mivanix.orbitnow.middleware.TVPlayer;
import com.mivanix.orbitnow.middleware.Utility;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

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
    static boolean isUriSchemeRtsp(Uri uri) {
        return uri.getScheme() != null && ( uri.getScheme().equals(URI_TYPE_RTSP_STRING) || uri.getScheme().endsWith(URI_TYPE_RTSP_STRING) );
    }

    /**
     * Looks up the DTV input's channel row whose provider data holds the given RTSP URI
     * (urls[0]) and opens it in TVPlayer.
     */
    public static class LoadTvInputTask extends AsyncTask<String, Void, Void> {
        private final Context mContext;

        public LoadTvInputTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Uri rtspUri = Uri.parse(urls[0]);
            try {
                final Uri channelsUri = TvContract.buildChannelsUriForInput("com.technicolor.android.dtvinput/.DtvInputService");
                // A null cursor throws on getCount; the outer catch logs it and nothing is tuned.
                Cursor cursor = mContext.getContentResolver().query(channelsUri, null, null, null, null);
                Uri contentUri = null;
                Log.e(TAG, "channelsUri:" + channelsUri + " getCount :" + cursor.getCount());

                // Find the channel whose provider data points at the requested URI
                while (cursor.moveToNext()) {
                    // Each row's provider data should be JSON with a "uri" field; rows without it
                    // are skipped, and rows that fail to parse are logged and skipped.
                    String providerData = cursor.getString(cursor.getColumnIndex("internal_provider_data"));
                    if (providerData == null) continue;

                    try {
                        Uri realUri = Uri.parse(new JSONObject(providerData).getString("uri"));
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
        if (mIsPlayerStarted == 1 && mRtspClient != null) {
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
        // The name uses the new client's session id, which ProcessRtspClient took.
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
     * Sent as time-shift playback params on the TvView; 2.0 plays at double speed. The session then
     * plays on at that Scale (speed 0 pauses it).
     */
    public void rtspSetSpeed(float speed) {
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(speed);
        mTvView.timeShiftSetPlaybackParams(params);
        if (speed == 0) {
            rtspPause();
        } else {
            send(client -> client.play(-1, speed));
        }
    }

    /**
     * True while the shared static client exists.
     */
    public boolean isRtspSessionAlive() {
        return mRtspClient != null;
    }

    /**
     * Records the teardown time, clears the pause flag and the session; TEARDOWN goes out on its own
     * thread, so this may run on the UI thread.
     */
    public void rtspStop() {
        mTearDownTime = new Date().getTime();

        mIsRtspPause = false;
        RtspClient client = mRtspClient;
        mRtspClient = null;
        mIsPlayerStarted = -1;
        mCurrentRTPUrl = null;
        if (client != null) {
            new Thread(client::teardown, "RTSP-Teardown").start();
        }
    }

    public void rtspPause() {
        mIsRtspPause = true;
        send(RtspClient::pause);
    }

    public void rtspPlay() {
        mIsRtspPause = false;
        send(client -> client.play(-1, 1));
    }

    public void rtspSeek(long positionInMillis) {
        send(client -> client.play(positionInMillis, client.mScale));
    }

    public void seek(long positionInMillis) {
        rtspSeek(positionInMillis);
    }

    public long getPositionMs() {
        RtspClient client = mRtspClient;
        return client == null ? 0 : client.getPositionMs();
    }

    public long getEndPositionMs() {
        RtspClient client = mRtspClient;
        return client == null ? 0 : Math.max(0, client.mEndPositionMs);
    }

    /**
     * The wall-clock time of the playing position: the start of the server's clock range, else of
     * the session, plus the position.
     */
    public long getPositionClockMs() {
        RtspClient client = mRtspClient;
        if (client == null) return 0;
        return (client.mClockStartMs >= 0 ? client.mClockStartMs : client.mSessionStartMs) + client.getPositionMs();
    }

    /** RTSP's clock form (UTC), e.g. 20240105T180000Z. */
    public static String clock(long timeMs) {
        return clockFormat().format(new Date(timeMs));
    }

    private static SimpleDateFormat clockFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private interface Request {
        void send(RtspClient client) throws IOException;
    }

    /** Sends on the current session, if there is one; a failure ends it. */
    private void send(Request request) {
        RtspClient client = mRtspClient;
        if (client == null) return;
        try {
            request.send(client);
        } catch (IOException | RuntimeException e) {
            fail(client, e);
        }
    }

    /** Ends the failed session and, when it is the current one, tells the page (ERROR, like the other players). */
    private void fail(RtspClient client, Exception e) {
        Log.e(TAG, "RTSP session failed: " + e);
        client.close();
        if (mRtspClient != client) return;
        mRtspClient = null;
        mIsPlayerStarted = -1;
        JSONObject error = new JSONObject();
        JSONHelper.put(error, "code", client.mStatus);
        JSONHelper.put(error, "message", String.valueOf(e.getMessage()));
        Utility.instance.dispatchEventName("ERROR", error);
    }

    /** An RTSP reply: its status, headers (names in lower case) and body. */
    private static class Response {
        final int status;
        final String reason;
        final Map<String, String> headers = new HashMap<>();
        final String body;

        Response(BufferedReader in) throws IOException {
            String[] statusLine = readLine(in).split(" ", 3);
            status = Integer.parseInt(statusLine[1]);
            reason = statusLine.length > 2 ? statusLine[2] : "";
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
            char[] content = new char[Integer.parseInt(headers.containsKey("content-length") ? headers.get("content-length") : "0")];
            for (int n = 0; n < content.length; ) {
                int read = in.read(content, n, content.length - n);
                if (read < 0) throw new EOFException("RTSP reply cut short");
                n += read;
            }
            body = new String(content);
        }

        private static String readLine(BufferedReader in) throws IOException {
            String line = in.readLine();
            if (line == null) throw new EOFException("RTSP connection closed");
            return line;
        }
    }

    /**
     * One RTSP session with the VOD server on one connection, a request at a time. It keeps the
     * session's clock: the position at the last PLAY (the server's Range when it answers one) run on
     * at the speed (Scale) since, or, while paused, the position the server reports.
     */
    private class RtspClient {
        final Uri mUri;
        final String mClientPort;
        final int mSessionCounter;
        private Socket mSocket;
        private BufferedReader mIn;
        private Writer mOut;
        private int mCSeq = 0;
        private String mSession;
        private Uri mPlayUri;
        int mStatus;
        long mEndPositionMs = -1;
        long mClockStartMs = -1;
        long mSessionStartMs;
        private long mPositionMs;
        private long mPlayedAt;
        float mScale = 1;
        private boolean mPaused = true;

        RtspClient(Uri uri, String clientPort, int sessionCounter) {
            mUri = uri;
            mClientPort = clientPort;
            mSessionCounter = sessionCounter;
        }

        public Uri getPlayUri() {
            return mPlayUri;
        }

        /** OPTIONS, DESCRIBE (the SDP's range), SETUP (the stream) and PLAY, from positionMs if not negative. */
        synchronized void start(long positionMs) throws IOException {
            mSocket = new Socket(mUri.getHost(), mUri.getPort() > 0 ? mUri.getPort() : 554);
            mSocket.setSoTimeout(10000);
            mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.ISO_8859_1));
            mOut = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            request("OPTIONS", null);
            for (String line : request("DESCRIBE", null, "Accept", "application/sdp").body.split("\r?\n")) {
                if (line.startsWith("a=range:")) {
                    mEndPositionMs = parseRange(line.substring("a=range:".length()))[1];
                }
            }
            Response setup = request("SETUP", null, "Transport",
                    "RTP/AVP;unicast;client_port=" + mClientPort + "-" + (Integer.parseInt(mClientPort) + 1));
            mSession = setup.headers.get("session").split(";")[0];
            mPlayUri = playUri(setup.headers.get("transport"));
            mSessionStartMs = System.currentTimeMillis();
            play(positionMs, 1);
        }

        /** PLAY at the scale, from positionMs, or on from where it is when that is negative. */
        synchronized void play(long positionMs, float scale) throws IOException {
            String range = request("PLAY", null, "Range", positionMs >= 0 ? range(positionMs) : null,
                    "Scale", String.valueOf(scale)).headers.get("range");
            mPositionMs = range != null ? parseRange(range)[0] : positionMs >= 0 ? positionMs : getPositionMs();
            mScale = scale;
            mPaused = false;
            mPlayedAt = SystemClock.elapsedRealtime();
        }

        /** PAUSE, then the position the server paused at (GET_PARAMETER position, in npt seconds). */
        synchronized void pause() throws IOException {
            request("PAUSE", null);
            mPositionMs = getPositionMs();
            mPaused = true;
            for (String line : request("GET_PARAMETER", "position\r\n", "Content-Type", "text/parameters").body.split("\r?\n")) {
                if (line.startsWith("position:")) {
                    mPositionMs = Math.round(Double.parseDouble(line.substring("position:".length()).trim()) * 1000);
                }
            }
        }

        synchronized long getPositionMs() {
            long position = mPaused ? mPositionMs : mPositionMs + (long) ((SystemClock.elapsedRealtime() - mPlayedAt) * mScale);
            return Math.max(0, mEndPositionMs >= 0 ? Math.min(position, mEndPositionMs) : position);
        }

        synchronized void teardown() {
            try {
                if (mSession != null) request("TEARDOWN", null);
            } catch (IOException e) {
                Log.d(TAG, "TEARDOWN: " + e);
            }
            close();
        }

        void close() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e);
            }
        }

        /** Sends the request (headers as name, value pairs; a null value is left out) and reads a 200 reply. */
        private Response request(String method, String body, String... headers) throws IOException {
            StringBuilder out = new StringBuilder(method + " " + mUri + " RTSP/1.0\r\nCSeq: " + (++mCSeq) + "\r\n");
            if (mSession != null) out.append("Session: ").append(mSession).append("\r\n");
            for (int i = 0; i + 1 < headers.length; i += 2) {
                if (headers[i + 1] != null) out.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
            }
            if (body != null) out.append("Content-Length: ").append(body.length()).append("\r\n");
            mOut.write(out.append("\r\n").append(body == null ? "" : body).toString());
            mOut.flush();
            Response reply = new Response(mIn);
            mStatus = reply.status;
            Log.d(TAG, "RTSP-Client-" + mSessionCounter + " " + method + ": " + reply.status + " " + reply.reason);
            if (reply.status != 200) throw new IOException(method + ": " + reply.status + " " + reply.reason);
            return reply;
        }

        /** A Range to send: the clock form for a clock-range title, else npt seconds. */
        private String range(long positionMs) {
            return mClockStartMs >= 0 ? "clock=" + clock(mClockStartMs + positionMs) + "-"
                    : String.format(Locale.US, "npt=%.3f-", positionMs / 1000.0);
        }

        /** "npt=0-5400.5" or "clock=20240105T180000Z-20240105T183000Z" as {start, end} ms into the title (-1: open). */
        private long[] parseRange(String range) throws IOException {
            boolean isClock = range.startsWith("clock=");
            String[] ends = range.substring(range.indexOf('=') + 1).split("-", 2);
            long[] ms = {-1, -1};
            try {
                for (int i = 0; i < ends.length; i++) {
                    String end = ends[i].trim();
                    if (end.isEmpty()) continue;
                    if (isClock) {
                        long time = clockFormat().parse(end).getTime();
                        if (mClockStartMs < 0) mClockStartMs = time;
                        ms[i] = time - mClockStartMs;
                    } else {
                        ms[i] = Math.round(Double.parseDouble(end) * 1000);
                    }
                }
            } catch (ParseException e) {
                throw new IOException("bad range: " + range);
            }
            return ms;
        }

        /** The stream the SETUP reply's transport sends: rtp://destination:port (udp:// unless RTP). */
        private Uri playUri(String transport) {
            Map<String, String> params = new HashMap<>();
            for (String param : transport.split(";")) {
                String[] pair = param.split("=", 2);
                params.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
            }
            String host = params.containsKey("destination") ? params.get("destination") : mSocket.getLocalAddress().getHostAddress();
            String port = params.containsKey("port") ? params.get("port")
                    : params.containsKey("client_port") ? params.get("client_port") : mClientPort;
            return Uri.parse((transport.startsWith("RTP/") ? "rtp" : "udp") + "://" + host + ":" + port.split("-")[0]);
        }
    }

    class ProcessRtspClient implements Runnable {
        final Uri mRtspUri;
        final RtspClient mClient;
        Uri mRtpUri;

        /**
         * Resets the shared started flag to −1, so tuneIfNeeded does nothing until it is set to 1
         * again. The new client is the current one from here, on the caller's thread, so an
         * rtspStop made before the thread runs ends it too.
         */
        ProcessRtspClient(Uri rtspUri) {
            mRtspUri = rtspUri;
            mIsRtspPause = false;
            mIsPlayerStarted = -1;
            mClient = new RtspClient(mRtspUri, getRtspClientPortFromPool(), getRtspClientSession());
            mRtspClient = mClient;
        }

        @Override
        public void run() {
            Log.d(TAG, "Going to create new RTSP Client...");
            RtspClient client = mClient;
            try {
                if (!isUriSchemeRtsp(mRtspUri)) throw new IOException("not an RTSP uri: " + mRtspUri);
                client.start(pendingPosition);
                pendingPosition = -1;
                // Stopped while starting: the session it set up is ended here.
                if (mRtspClient != client) {
                    client.teardown();
                    return;
                }
                mRtpUri = client.getPlayUri();
                mCurrentRTPUrl = mRtpUri.toString();
                mIsPlayerStarted = 1;
                mActivity.runOnUiThread(RTSPClientManager.this::tuneIfNeeded);
            } catch (IOException | RuntimeException e) {
                fail(client, e);
            }
        }
    }
}
