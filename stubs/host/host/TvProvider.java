/*
 * Keeps channel and recorded_program rows in in-memory SQLite, picking the table from the uri's
 * first segment and narrowing each call by its row id and input parameter.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's TV provider (authority android.media.tv), which Robolectric lacks: the
 * runs install it (AppStart.start). It keeps the channel and recorded_program rows the app and the
 * DTV input stand-ins insert, query, update and delete, in an in-memory SQLite database.
 * content://android.media.tv/TABLE[/ID][?input=INPUT_ID] names a table, a row and an input's rows.
 */
public class TvProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows last only as long as this provider, unlike the device's TV provider, which stores
        // them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, input_id TEXT,"
                + " display_name TEXT, display_number TEXT, internal_provider_data TEXT)");
        db.execSQL("CREATE TABLE recorded_program (_id INTEGER PRIMARY KEY AUTOINCREMENT, input_id TEXT,"
                + " channel_id INTEGER, title TEXT, start_time_utc_millis INTEGER, end_time_utc_millis INTEGER,"
                + " recording_duration_millis INTEGER, recording_data_uri TEXT, internal_provider_data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        return db.query(table(uri), projection, where(uri, selection, selectionArgs, args), args.toArray(new String[0]),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return ContentUris.withAppendedId(new Uri.Builder().scheme("content").authority(uri.getAuthority())
                .appendPath(table(uri)).build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update(table(uri), values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.delete(table(uri), where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, unlike the platform TV provider, which returns one for each table
        // and row.
        return null;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (!table.equals("channel") && !table.equals("recorded_program")) {
            throw new IllegalArgumentException("unknown TV provider uri: " + uri);
        }
        return table;
    }

    /** The caller's selection narrowed to the uri's row and input; its arguments go to args. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> terms = new ArrayList<>();
        if (selection != null) {
            terms.add("(" + selection + ")");
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (uri.getPathSegments().size() > 1) {
            terms.add("_id = ?");
            args.add(uri.getPathSegments().get(1));
        }
        if (uri.getQueryParameter("input") != null) {
            terms.add("input_id = ?");
            args.add(uri.getQueryParameter("input"));
        }
        return terms.isEmpty() ? null : String.join(" AND ", terms);
    }
}
