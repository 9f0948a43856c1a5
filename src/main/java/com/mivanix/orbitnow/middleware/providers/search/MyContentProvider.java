/*
 * Serves search suggestions: the query form that takes selection arguments lowercases the first
 * argument and asks the database client for matching rows in a fixed set of suggestion columns.
 * insert stores values through SearchableSqlightClient and returns a URI built from the new row
 * id. onCreate must run before query, because it sets the client field that query uses. The other
 * query and insert forms fall back to the ContentProvider defaults. delete and update report zero
 * rows changed, and getType reports no type.
 */
package com.mivanix.orbitnow.middleware.providers.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.sqlight.SearchableSqlightClient;
import com.mivanix.orbitnow.utils.Logger;

public class MyContentProvider extends ContentProvider {
    private SearchableSqlightClient mDataBaseClient;

    @Override
    public boolean onCreate() {
        mDataBaseClient = SearchableSqlightClient.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, CancellationSignal cancellationSignal) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        return super.query(uri, projection, queryArgs, cancellationSignal);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Logger.e("searchContent", "start query....");
        // A null selectionArgs gives a null cursor, not an exception. Callers must still pass at
        // least one argument, since selectionArgs[0] is read next.
        if (selectionArgs == null) {
            Logger.e("searchContent", "selectionArgs null ....");
            return null;
        }
        // Matching runs on the lower-case form of the term, so "News" is looked up as "news".
        String query = selectionArgs[0].toLowerCase();
        // BaseColumns._ID, the platform SearchManager suggestion columns and the custom CONTENT_ID
        // column are handed together to getWordMatch.
        String[] columns = new String[]{BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                "CONTENT_ID",
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_IS_LIVE,
                SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
        return mDataBaseClient.getWordMatch(query, columns);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // The new row id is appended to the searchable content URI, so an id of 42 gives that URI
        // ending in /42.
        long id = SearchableSqlightClient.getInstance(null).insertContentValues(values);
        return ContentUris.withAppendedId(D.getSearchableContentURI(), id);
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values, @Nullable Bundle extras) {
        return super.insert(uri, values, extras);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted here, and the count is always zero.
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
