package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvRecordingClient;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the DTV input's recording session behind TvRecordingClient: Robolectric has no
 * tv_input service. tune reports onTuned for a channel row of the TV provider (see TvProvider), else
 * an error; startRecording writes the recorded program's row (the channel's name as title, its data
 * under the external storage's pvr folder); stopRecording completes the row (end time, duration) and
 * reports onRecordingStopped with its URI. Callbacks come on the client's handler.
 */
@Implements(TvRecordingClient.class)
public class DtvInputRecordingClient {

    private TvRecordingClient.RecordingCallback callback;
    private Handler handler;
    private Uri channelUri;
    private Uri programUri;
    private long startTime;

    @Implementation
    protected void __constructor__(Context context, String tag, TvRecordingClient.RecordingCallback callback,
                                   Handler handler) {
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    @Implementation
    protected void tune(String inputId, Uri channelUri) {
        String title = DtvInputTvView.INPUT_ID.equals(inputId) ? channelName(channelUri) : null;
        handler.post(() -> {
            if (!DtvInputTvView.INPUT_ID.equals(inputId)) {
                callback.onConnectionFailed(inputId);
            } else if (title == null) {
                callback.onError(TvInputManager.RECORDING_ERROR_UNKNOWN);
            } else {
                this.channelUri = channelUri;
                callback.onTuned(channelUri);
            }
        });
    }

    @Implementation
    protected void startRecording(Uri programHint) {
        if (channelUri == null) {
            throw new IllegalStateException("startRecording failed - not yet tuned");
        }
        startTime = DtvInputTvView.now();
        ContentValues values = new ContentValues();
        values.put(TvContract.RecordedPrograms.COLUMN_INPUT_ID, DtvInputTvView.INPUT_ID);
        values.put(TvContract.RecordedPrograms.COLUMN_CHANNEL_ID, ContentUris.parseId(channelUri));
        values.put(TvContract.RecordedPrograms.COLUMN_TITLE, channelName(channelUri));
        values.put(TvContract.RecordedPrograms.COLUMN_START_TIME_UTC_MILLIS, startTime);
        File data = new File(Environment.getExternalStorageDirectory(), "pvr/" + startTime + ".ts");
        values.put(TvContract.RecordedPrograms.COLUMN_RECORDING_DATA_URI, Uri.fromFile(data).toString());
        programUri = resolver().insert(TvContract.RecordedPrograms.CONTENT_URI, values);
    }

    @Implementation
    protected void stopRecording() {
        if (programUri == null) {
            return;
        }
        long endTime = DtvInputTvView.now();
        ContentValues values = new ContentValues();
        values.put(TvContract.RecordedPrograms.COLUMN_END_TIME_UTC_MILLIS, endTime);
        values.put(TvContract.RecordedPrograms.COLUMN_RECORDING_DURATION_MILLIS, endTime - startTime);
        resolver().update(programUri, values, null, null);
        Uri recorded = programUri;
        programUri = null;
        handler.post(() -> callback.onRecordingStopped(recorded));
    }

    @Implementation
    protected void release() {
        channelUri = null;
        programUri = null;
    }

    /** The channel row's display name, or null when there is no such channel. */
    private static String channelName(Uri channelUri) {
        try (Cursor row = resolver().query(channelUri, null, null, null, null)) {
            return row != null && row.moveToFirst()
                    ? row.getString(row.getColumnIndexOrThrow(TvContract.Channels.COLUMN_DISPLAY_NAME)) : null;
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
