/*
 * Downloads the update package with OkHttp, off the calling thread, and writes it to a ".part"
 * file next to the target under files/update. The file is renamed to the target only after the
 * whole body has been copied. installAPKNow then shares that file through a FileProvider content
 * URI in an ACTION_VIEW intent. The two methods share only the path from getPackageFile, so
 * installing works only once a download has finished; until then it logs and returns.
 */
package com.ixnenex.network;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mivanix.orbitnow.BuildConfig;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the app's update package from the backend's download path into the app's own storage,
 * and hands it to the system's package installer.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    /**
     * Used both as the name asked for from the backend's download path and as the local file name.
     */
    public static final String PACKAGE_FILE = BuildConfig.APPLICATION_ID + ".apk";
    public static final String PACKAGE_ARCHIVE_TYPE = "application/vnd.android.package-archive";

    private final Activity mActivity;
    /**
     * One client per manager; each downloadDataNow call is a new call on it.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public UpdateManager(Activity activity) {
        mActivity = activity;
    }

    public File getPackageFile() {
        return new File(new File(mActivity.getFilesDir(), "update"), PACKAGE_FILE);
    }

    /** Fetches the package off the UI thread; an older download is replaced only by a complete one. */
    public void downloadDataNow() {
        String url = BackendProxy.getDownloadPath(PACKAGE_FILE);
        Logger.d(TAG, "downloading " + url);
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "download failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File target = getPackageFile();
                // The body is streamed into this sibling file first, so a failed or cut-off
                // transfer never leaves partial bytes at the path installAPKNow reads.
                File partial = new File(target.getPath() + ".part");
                // try-with-resources closes the response and its body on every path, including the
                // IOExceptions thrown below.
                try (Response r = response) {
                    // Non-2xx codes become an IOException so they share the cleanup below; a 404,
                    // for example, logs "HTTP 404".
                    if (!r.isSuccessful() || r.body() == null) {
                        throw new IOException("HTTP " + r.code());
                    }
                    // Creates files/update on first use; the result is not checked, so a failure
                    // surfaces as FileOutputStream throwing.
                    target.getParentFile().mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // renameTo reports failure by returning false rather than throwing, so the
                    // failure is raised here to reach the cleanup.
                    if (!partial.renameTo(target)) {
                        throw new IOException("cannot move the download to " + target);
                    }
                    Logger.d(TAG, "downloaded " + target);
                } catch (IOException e) {
                    // Removes any partial bytes; the earlier target file, if there is one, is left
                    // as it was.
                    partial.delete();
                    Logger.e(TAG, "download failed: " + e);
                }
            }
        });
    }

    /** Starts the package installer for the downloaded package, through a content URI it may read. */
    public void installAPKNow() {
        File file = getPackageFile();
        if (!file.exists()) {
            Logger.e(TAG, "nothing downloaded to install");
            return;
        }
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file's directory.
        Uri uri = FileProvider.getUriForFile(mActivity, BuildConfig.APPLICATION_ID + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, PACKAGE_ARCHIVE_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "no package installer: " + e);
        }
    }
}
