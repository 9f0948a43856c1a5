/*
 * Keeps a local SQLite table of searchable content whose columns use Android's search-suggestion
 * column names, so rows returned for a query can act as suggestions. `getInstance` creates one
 * shared instance, which builds a `DataBaseHelper`. The helper opens the writable database in its
 * constructor and creates the table on first open. `insertSearchableContent` turns JSON content
 * items into rows through `ContentModel`. `getWordMatch` runs a substring search through a
 * `SQLiteQueryBuilder` with a projection map, and `getRowById` reads back a content id and live
 * flag. The helper is a static field, and most public methods return null or 0, or do nothing,
 * while it is null.
 */
package com.mivanix.orbitnow.sqlight;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.model.ContentModel;
import com.mivanix.orbitnow.model.SearchableContentModel;
import com.mivanix.orbitnow.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchableSqlightClient {

    public static final String TAG = "searchContent";
    /**
     * Created on the first `getInstance` call and reused for all later calls.
     */
    static SearchableSqlightClient instance;
    /**
     * Overwritten by every `getInstance` call, while the helper keeps the context from the first
     * call.
     */
    static Context mContext;
    public static final String KEY_ACTION = "suggest_intent_action";
    public static final String KEY_DATA_TYPE = "suggest_content_type";
    public static final String KEY_NAME = "suggest_text_1";
    public static final String Des = "suggest_text_1";
    /**
     * Holds the backend content id, which is separate from the `_id` row id.
     */
    public static final String CONTENT_ID = "CONTENT_ID" ;
    public static final String SUGGEST_COLUMN_TEXT_2 = "suggest_text_2";
    public static final String SUGGEST_COLUMN_IS_LIVE = "suggest_is_live";
    public static final String SUGGEST_COLUMN_ICON_1 = "suggest_icon_1";
    public static final String SUGGEST_COLUMN_RESULT_CARD_IMAGE = "suggest_result_card_image";
    private static final String DATABASE_NAME = "searchable_content";
    public static final String SEARCHABLE_TABLE = "searchable_table";
    /**
     * `onUpgrade` is empty, so the schema is built only by `onCreate` on first creation.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Static and set only by the private constructor, so it is shared by all callers of the
     * instance and of `getRowById`.
     */
    private static DataBaseHelper mDatabaseOpenHelper;
    /**
     * Requested columns must be keys of this map. `SQLiteQueryBuilder` substitutes each one with
     * its mapped expression.
     */
    private static final HashMap<String, String> COLUMN_MAP = buildColumnMap();


    /**
     * Constructor
     *
     * @param context The Context within which to work, used to create the DB
     */
    private SearchableSqlightClient(Context context) {
        mDatabaseOpenHelper = new DataBaseHelper(context);
    }

    public static SearchableSqlightClient getInstance(Context context){
        // A null context falls back to the application instance. If both are null, the helper is
        // built with a null context.
        if(context == null && MyApplication.sharedInstance != null){
            context = MyApplication.sharedInstance;
        }
        // Only the first call constructs the instance; the context passed to later calls only
        // updates `mContext`.
        if(instance == null){
            instance = new SearchableSqlightClient(context);
        }
        mContext = context;
        return instance;
    }


    /**
     * Returns a Cursor over the rows whose title or subtitle contains the query
     *
     * @param query   text to search for
     * @param columns The columns to include
     * @return Cursor positioned to the first match, or null if not found.
     */
    public Cursor getWordMatch(String query, String[] columns) {
        Cursor cursor = null;
        // Returns null without touching the database for a null or empty query or for null
        // columns.
        if (!Tools.isNullOrEmpty(query) && columns != null) {
            // Matches the query anywhere in the title or subtitle; SQLite `LIKE` ignores case for
            // ASCII letters. For example, "star" becomes "%star%" and matches "Lone Star". A `%`
            // or `_` inside the query also acts as a wildcard.
            String selection = KEY_NAME + " like ? OR " + SUGGEST_COLUMN_TEXT_2 + " LIKE ?";
            String[] selectionArgs = new String[] { "%"  + query + "%" , "%"  + query + "%"};
            cursor = query(selection, selectionArgs, columns);

        }
        return cursor;
    }


    /**
     * Performs a database query.
     *
     * @param selection     The selection clause
     * @param selectionArgs Selection arguments for "?" components in the selection
     * @param columns       The columns to return
     * @return A Cursor over all rows matching the query, or null if none match
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        if (SearchableSqlightClient.mDatabaseOpenHelper == null) {
            return null;
        }
        try {
            Logger.e(TAG, "Searching...");
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(SEARCHABLE_TABLE);
            // For example, a request for `suggest_intent_data_id` is rewritten to "rowid AS
            // suggest_intent_data_id".
            builder.setProjectionMap(COLUMN_MAP);

            Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                    columns, selection, selectionArgs, null , null , null);

            // Returns null both when the cursor is missing and when no row matches. A returned
            // cursor already points at the first row, and the caller must close it.
            if (cursor == null) {
                Logger.e(TAG, "not found...");
                return null;
            } else if (!cursor.moveToFirst()) {
                Logger.e(TAG, "not found...");
                cursor.close();
                return null;
            }
            Logger.e(TAG, "cursor data ready .... ");
            return cursor;
        }catch (SQLiteException e){
            Logger.e(TAG, "crash .... "+e.getMessage());
            return null;
        }
    }


    public void insertSearchableContent(JSONArray array)
    {
        if ( mDatabaseOpenHelper != null) {
            mDatabaseOpenHelper.insertSearchableContent(array);
        }
    }

    public static SearchableContentModel getRowById(String id){
        if ( mDatabaseOpenHelper == null) {
            return null;
        }
        return  mDatabaseOpenHelper.getRowById(id);
    }

    public int getRowCount(){
        if ( mDatabaseOpenHelper != null) {
            return mDatabaseOpenHelper.getRowCount();
        }
        return 0;
    }

    public void dropSearchableContentTable(){
        if ( mDatabaseOpenHelper != null) {
            mDatabaseOpenHelper.dropSearchableContentTable();
        }
    }

    public void deleteAllRows(){
        if ( mDatabaseOpenHelper != null) {
            mDatabaseOpenHelper.deleteAllRows();
        }
    }

    /**
     * Returns the new row id from `SQLiteDatabase.insert`, or -1 when the insert fails or the
     * helper has no database.
     */
    public long insertContentValues(ContentValues values){
        return mDatabaseOpenHelper.insertContentValues( values);
    }


    /**
     * This creates/opens the database.
     */
    private static class DataBaseHelper extends SQLiteOpenHelper {

        private final WeakReference<Context> mHelperContext;
        /**
         * Columns other than `_id` have no declared type, so SQLite keeps values as given. `_id
         * INTEGER PRIMARY KEY` aliases `rowid`, so the `rowid` aliases in the column map return
         * the same value as `_id`.
         */
        private static final String FTS_TABLE_CREATE =
                "CREATE TABLE " + SEARCHABLE_TABLE +
                        "(_id INTEGER PRIMARY KEY," +
                        KEY_NAME + ", " +
                        SUGGEST_COLUMN_TEXT_2 + ", " +
                        KEY_ACTION + ", " +
                        CONTENT_ID + ", " +
                        SUGGEST_COLUMN_ICON_1 + ", " +
                        SUGGEST_COLUMN_IS_LIVE + ", " +
                        KEY_DATA_TYPE + "," +
                        SUGGEST_COLUMN_RESULT_CARD_IMAGE +
                        ");";

        /**
         * Cached writable database used by every write and by `getRowById`. `getRowCount` goes
         * through `getReadableDatabase` instead.
         */
        private SQLiteDatabase mDatabase;

        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null , DATABASE_VERSION);
            mHelperContext = new WeakReference<Context>(context);
            // Opening the database for the first time runs `onCreate`, which also assigns
            // `mDatabase`; this line then stores the same handle.
            mDatabase = getWritableDatabase();
        }


        /**
         * Creates a database by creating sqliteTable
         *
         * @param db The database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            if(db == null){
                return;
            }
            mDatabase = db;
            try {
                // Creation errors are only logged, so the table may be missing afterwards.
                db.execSQL(FTS_TABLE_CREATE);
            }catch (SQLiteException e){
                Log.e(TAG, "creation data base error");
            }
        }

        /**
         * `COUNT(*)` always yields one row. The finally block closes the cursor even if reading it
         * throws.
         */
        public int getRowCount() {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "SELECT COUNT(*) FROM " + SEARCHABLE_TABLE;
            Cursor cursor = null;
            int count = 0;
            try {
                cursor = db.rawQuery(countQuery, null);
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }

        public void dropSearchableContentTable(){
            if(mDatabase != null) {
                mDatabase.execSQL("DROP TABLE IF EXISTS " + SEARCHABLE_TABLE);
                // After the drop, `onCreate` rebuilds the same schema, leaving an empty table.
                onCreate(mDatabase);
            }
        }

        /**
         * Keeps the table and removes every row. Any exception is ignored, and nothing happens
         * when `mDatabase` is null.
         */
        public void deleteAllRows(){
            try {
                if (mDatabase != null) {
                    mDatabase.delete(SEARCHABLE_TABLE, null, null);
                }
            } catch (Exception e) {
            }
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        }
        /**
         * Inserts one row per non-null JSON object, each in its own insert with no transaction.
         * Nothing makes `CONTENT_ID` unique, so inserting the same array twice produces duplicate
         * rows.
         */
        public void insertSearchableContent(JSONArray array){
            if(array != null && array.length() > 0) {
                Logger.e(TAG, "inserted array size  ="+array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.optJSONObject(i);
                    if (data != null) {
                        ContentModel  model = new ContentModel();
                        model.data = data;
                        ContentValues initialValues = new ContentValues();
                        initialValues.put(KEY_NAME, model.getContentTitle());
                        initialValues.put(SUGGEST_COLUMN_TEXT_2, model.getContentName(model.data,true));
                        // This flag is read back by `getRowById` with `getInt` and compared to 1.
                        initialValues.put(SUGGEST_COLUMN_IS_LIVE, model.isLive());

                        String icon= "";
                        // Live items show the channel logo and others show the poster; the same
                        // image fills both the icon and the result card columns.
                        if (model.isLive()){
                            icon = model.getChannelLogo();
                        }else {
                            icon= model.getPoster();
                        }

                        initialValues.put(SUGGEST_COLUMN_ICON_1 , icon);
                        initialValues.put(SUGGEST_COLUMN_RESULT_CARD_IMAGE, icon);
                        initialValues.put(CONTENT_ID, model.getContentId());
                        // Every row gets the fixed data type "video/mp4". `KEY_ACTION` is never
                        // set here, so it stays null in these rows.
                        initialValues.put(KEY_DATA_TYPE, "video/mp4");
                        if(mDatabase != null) {
                            mDatabase.insert(SEARCHABLE_TABLE, null, initialValues);
                        }

                    }

                }
            }
        }

        public long insertContentValues(ContentValues values){
            if(mDatabase != null){
              return   mDatabase.insert(SEARCHABLE_TABLE, null, values);
            }
            return -1;
        }

        public void closeConnection(){
            if(mDatabase != null) {
                mDatabase.close();
            }
        }

        /**
         * Looks the row up by its `_id` row id, not by content id. When no row matches, the
         * returned model has a null content id and `false` for live.
         */
        public  SearchableContentModel getRowById(String id) {
            if ( mDatabase == null) {
                return null;
            }
            // Define a projection of the columns you want to retrieve
            String[] projection = {
                    CONTENT_ID,
                    SUGGEST_COLUMN_IS_LIVE
            };

            String selection = BaseColumns._ID + " = ?";

            // A null id becomes the text "null", which matches no row.
            String[] selectionArgs = { String.valueOf(id) };

            // Perform the query
            Cursor cursor = mDatabase.query(
                    SEARCHABLE_TABLE,  // Table name
                    projection,  // Columns to return
                    selection,  // Columns for the WHERE clause
                    selectionArgs,  // Values for the WHERE clause
                    null,  // Don't group the rows
                    null,  // Don't filter by row groups
                    null   // The sort order

            );

            String contentId = null;
            int isLive = 0  ;

            // Retrieve the result
            if (cursor != null && cursor.moveToFirst()) {

                int contentIdIndex = cursor.getColumnIndexOrThrow(CONTENT_ID);
                contentId = cursor.getString(contentIdIndex);

                int isLiveIndex = cursor.getColumnIndexOrThrow(SUGGEST_COLUMN_IS_LIVE);
                isLive = cursor.getInt(isLiveIndex);

            }

            if (cursor != null) {
                cursor.close();
            }

            SearchableContentModel model = SearchableContentModel.getInstance();
            model.setContentId(contentId);
            // Only a stored value of exactly 1 counts as live.
            model.setLive(isLive == 1);
            return model;
        }



    }

    /**
     * Maps each stored column to itself, and adds two aliases that expose `rowid` under the search
     * manager's intent-data-id and shortcut-id column names.
     */
    private static HashMap<String,String> buildColumnMap() {
        HashMap<String,String> map = new HashMap<>();
        map.put(KEY_NAME , KEY_NAME);
        map.put(SUGGEST_COLUMN_TEXT_2 , SUGGEST_COLUMN_TEXT_2);
        map.put(SUGGEST_COLUMN_IS_LIVE, SUGGEST_COLUMN_IS_LIVE);
        map.put(CONTENT_ID, CONTENT_ID);
        map.put(SUGGEST_COLUMN_ICON_1, SUGGEST_COLUMN_ICON_1);
        map.put(KEY_DATA_TYPE, KEY_DATA_TYPE);
        map.put(KEY_ACTION, KEY_ACTION);
        map.put(SUGGEST_COLUMN_RESULT_CARD_IMAGE, SUGGEST_COLUMN_RESULT_CARD_IMAGE);
        map.put(BaseColumns._ID ,  BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                "rowid AS " +
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);

        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID ,
                "rowid As " +
                        SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }
}
