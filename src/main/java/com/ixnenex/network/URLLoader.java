/*
 * Sends HTTP requests in the background and hands the response body, or null on any failure, to an
 * OnStringResult callback. load is the main path: getRequest builds an OkHttp request, which is a
 * POST with body and headers when content is given and a bare GET otherwise. The request then runs
 * on a client derived from one lazily created static client with a cookie jar and 30-second
 * timeouts. Each active loader sits in a static synchronized list from load until its callback
 * fires or it is aborted, which lets closeAllLoaders cancel them all. loadJava is a separate POST
 * path built on HttpURLConnection inside an AsyncTask.
 */
package com.ixnenex.network;

import android.os.AsyncTask;

import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class URLLoader {
    /**
     * Loaders are added at the start of load and removed in callCallback or abort, so the list
     * holds the requests that are still in flight.
     */
    public static List<URLLoader> loaderArrayList = Collections.synchronizedList(new ArrayList<URLLoader>());

    public String TAG = this.getClass().getSimpleName();

    private static String cookieString;
    /**
     * Built on the first load and reused afterwards, so all loaders share one MyCookieJar and
     * therefore one set of cookies.
     */
    private static OkHttpClient sharedClient = null;
    /**
     * Set by load and read by abort to cancel the in-flight request.
     */
    private Call currentCall;

    public static boolean IGNORE_COOKIE = false;

    private Timer mTimeoutTimer;

    public enum RequestType {
        REMOTE_CONTROL, AV_TRANSPORT, REGULAR
    }

    /**
     * Receives the response body, or null for a failed request, a non-2xx status or an unreadable
     * body.
     */
    public interface OnStringResult {
        void onResult(String result);
    }

    /**
     * Replaced with the headers of each successful response.
     */
    private Headers headerList;
    /**
     * Same as the four-argument form with the security header turned off.
     */
    private Request getRequest(String url, String content, RequestType requestType) {
        return getRequest(url, content, false, requestType);
    }
    /**
     * Builds a POST when content is non-null and a GET otherwise. Every enum value replaces the
     * default media type, and a null requestType makes the switch throw, which load catches and
     * reports as a null result.
     */
    private Request getRequest(String url, String content, boolean requiresSecurityHeader, RequestType requestType) {

        MediaType mediaType = MediaType.parse("application/text");

        Request.Builder builder = new Request.Builder();
        String soapAction = null;

        switch (requestType) {
            case AV_TRANSPORT:
                mediaType = MediaType.parse("text/xml");
                soapAction = "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"";
                break;
            case REMOTE_CONTROL:
                mediaType = MediaType.parse("text/xml");
                soapAction = "\"urn:schemas-upnp-org:service:X-CTC_RemoteControl:1#X_CTC_RemoteKey\"";
                break;
            case REGULAR:
                mediaType = MediaType.parse("application/json");
                break;
        }


        Request request;
        if (content != null) {
            RequestBody body = RequestBody.create(mediaType, content);

            // The two SOAP request types also get an explicit text/xml Content-Type and the
            // SOAPACTION value chosen in the switch above.
            if (requestType == RequestType.REMOTE_CONTROL || requestType == RequestType.AV_TRANSPORT) {
                builder.addHeader("Content-Type", "text/xml");

                builder.addHeader("SOAPACTION", soapAction);
            }

            if (requiresSecurityHeader) {
                builder.addHeader("vns-sec", "phantom");
            }
            // The token is read fresh on each request, so a token changed in Utility applies to
            // the next call without recreating anything.
            if (getToken() != null) {
                builder.addHeader("Authorization", getToken());
            }

            builder.addHeader("Accept", "*/*").addHeader("Accept-Language", "en-us").addHeader("Connection", "keep-alive").addHeader("User-Agent", "IXNENEX/1 CFNetwork/811.4.18 Darwin/16.0.0").url(url).post(body);

            request = builder.build();

        } else {
            // A separate builder is used here, so GET requests carry neither the Authorization,
            // security or fixed Accept/User-Agent headers; only the SOAP types get a Content-Type.
            Request.Builder newBuilder = new Request.Builder();
            if (requestType == RequestType.REMOTE_CONTROL || requestType == RequestType.AV_TRANSPORT) {
                newBuilder.addHeader("Content-Type", "text/xml");
            }

            request = newBuilder.url(url).build();
        }
        return request;
    }

    private String getToken() {
        return Utility.instance.accessToken;
    }

    /**
     * Defaults to REGULAR, so a non-null body is sent as application/json.
     */
    public void load(String url, String content, OnStringResult callBack) {
        load(url, content, callBack, RequestType.REGULAR);
    }

    public void load(String url, String content, OnStringResult callBack, RequestType requestType) {
        this.load(url, content, false, callBack, requestType);
    }

    public void load(String url, String content, boolean requiresSecurityHeader,  OnStringResult callBack, RequestType requestType) {
        // Registered before the request is built, so the early-return path below must remove it
        // again.
        loaderArrayList.add(this);

        if (this.sharedClient == null) {
            this.sharedClient = new OkHttpClient.Builder()
                    .cookieJar(new MyCookieJar())
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }

        OkHttpClient client = deriveClient(sharedClient);

        Request request = null;
        try {
            request = getRequest(url, content, requiresSecurityHeader, requestType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is null only when getRequest threw, for example when OkHttp rejects a URL
        // that is not http or https. In that case the callback runs at once on the caller's
        // thread, not on a background one.
        if (request == null) {
            URLLoader.loaderArrayList.remove(this);
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        }

        // Captured because inside the anonymous Callback "this" refers to the Callback rather than
        // the loader.
        URLLoader loader = this;

        currentCall = client.newCall(request);
        // enqueue returns immediately, and OkHttp later calls onFailure or onResponse on one of
        // its own worker threads, so the callback must not touch UI directly.
        currentCall.enqueue(new Callback() {
            //called when: no internet connection; request timeout;

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("lanRoot", "URLLoader Failure");
                if (mTimeoutTimer != null) {
                    mTimeoutTimer.cancel();
                    mTimeoutTimer = null;
                }
                e.printStackTrace();
                callCallback(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (mTimeoutTimer != null) {
                    mTimeoutTimer.cancel();
                    mTimeoutTimer = null;
                }

                // HTTP error statuses are reported the same way as network failures: the caller
                // gets null either way.
                if (response==null || !response.isSuccessful()) {
                    callCallback(null);
                    return;
                }

                try {
                    // Reading the whole body may throw, and that case also ends in a null result
                    // through the catch below.
                    String resp = response.body().string();
                    headerList = response.headers();
                    if (headerList != null) {
                        headerList.get("Set-Cookie");
                    }

                    callCallback(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                    callCallback(null);
                }
            }

            // Every completion path goes through here, which keeps the loader list in step: the
            // loader is removed before the caller's code runs.
            private void callCallback(String resp) {
                URLLoader.loaderArrayList.remove(loader);
                if (callBack != null) {
                    callBack.onResult(resp);
                }
            }
        });
    }

    /**
     * Cancelling an enqueued OkHttp call makes it finish through onFailure, so the callback may
     * still receive null after abort.
     */
    public void abort() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        try {
            if (loaderArrayList != null && loaderArrayList.contains(this)) {
                URLLoader.loaderArrayList.remove(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeAllLoaders() {
        try {
            if (loaderArrayList != null && loaderArrayList.size() > 0) {
                // abort() removes the loader from the shared list, so iterate over a copy
                ArrayList<URLLoader> loaders = new ArrayList<URLLoader>(loaderArrayList);
                for (int i = 0; i < loaders.size(); i++) {
                    if (loaders.get(i) != null) {
                        loaders.get(i).abort();
                    }
                }
                // Cleared after the aborts, which also drops any loader added to the shared list
                // while the copy was being processed.
                loaderArrayList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the most recent cookie list saved from any response, replacing the previous one.
     * It returns that list for every URL regardless of host.
     */
    public class MyCookieJar implements CookieJar {

        private List<Cookie> cookies;

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            this.cookies = cookies;
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Returns an empty list, never null, until a response has saved cookies.
            List<Cookie> cookies = new ArrayList<Cookie>();
            if (this.cookies != null) {
                cookies = this.cookies;
            }
            return cookies;
        }
    }

    /**
     * Sends the body as a POST with a JSON Content-Type on the AsyncTask background thread, then
     * delivers the result through onPostExecute.
     */
    private class LoadTask extends AsyncTask<String, Void, String> {
        OnStringResult mCallback;
        HttpURLConnection connection;
        String targetURL;
        String body;

        /**
         * An AsyncTask may be executed only once, which is why loadJava creates a new LoadTask for
         * every call.
         */
        public void load(String url, String body, OnStringResult callback) {
            this.mCallback = callback;
            this.connection = null;
            this.body = body;
            this.targetURL = url;
            this.execute();
        }

        public void cancel() {
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (mCallback != null) {
                mCallback.onResult(result);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                // Create connection
                URL url = new URL(targetURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");

                if (body != null) {
                    // The length counts the bytes in the platform default charset, the same
                    // encoding written below, so the header matches the bytes sent.
                    connection.setRequestProperty("Content-Length", Integer.toString(body.getBytes().length));
                }
                connection.setUseCaches(false);
                connection.setDoOutput(true);

                // Send request
                if (body != null) {
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(body.getBytes());
                    wr.close();
                }

                // Get Response
                InputStream is = connection.getInputStream();
                connection.getHeaderField("Set-Cookie");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads in 3000-byte chunks until read returns -1, so the buffer size limits only
                // the chunk and not the total response size.
                copy(is, baos, 3000);

                response = baos.toString(StandardCharsets.UTF_8);

            } catch (Exception e) {
                // Any failure, including a non-2xx status that makes getInputStream throw, leaves
                // response null for the callback.
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        /**
         * Writes exactly the count returned by each read, so a short final read does not copy
         * stale buffer bytes.
         */
        public void copy(InputStream in, OutputStream out, int bufSize) throws IOException {
            byte[] buf = new byte[bufSize];
            while (true) {
                int c = in.read(buf);
                if (c < 0) break;
                out.write(buf, 0, c);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * These tasks are not added to loaderArrayList, so abort and closeAllLoaders do not reach
     * them.
     */
    public void loadJava(String url, String content, OnStringResult callBack) {
        LoadTask lTask = new LoadTask();
        lTask.load(url, content, callBack);
    }

    /**
     * newBuilder copies every setting of the given client, so the returned client has the same
     * cookie jar and timeouts as the shared one.
     */
    public static OkHttpClient deriveClient(OkHttpClient client) {
        // Keeps the platform's default certificate and hostname checks
        OkHttpClient.Builder builder = client.newBuilder();
        return builder.build();
    }
}
