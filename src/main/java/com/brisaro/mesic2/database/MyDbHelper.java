/*
 * Keeps one SQLite database per process for the app and creates its two tables, favorite and
 * playlist. getDatabase builds the helper once under double-checked locking. The constructor opens
 * the writable database, which runs onCreate when the file is new; later calls just return the
 * static handle. Table and column names are kept here as constants that the model classes reuse.
 */
package com.brisaro.mesic2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class MyDbHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so raising this number would leave existing tables as they are.
     */
    public final static int DB_VERSION = 1;
    private static final String DB_NAME = "musictube.db";
    /**
     * Static so every caller shares one open connection; it is set once and not closed here.
     */
    private static SQLiteDatabase db = null;
    /**
     * volatile lets the double-checked null test in getDatabase see a fully built helper.
     */
    private static volatile MyDbHelper helper = null;
    private static Context context;
    protected static final String DB_TABLE_FAVORITE = "favorite";
    protected final static String DB_TABLE_PLAYLIST = "playlist";
    protected static final String FAVORITE_PLAYLIST_ID = "playlist_id";
    protected static final String FAVORITE_MOVIE_ID = "movie_id";
    protected static final String FAVORITE_TITLE = "title";
    protected static final String FAVORITE_DURATION = "duration";
    protected static final String FAVORITE_THUMB_URL = "thumb_url";
    protected static final String ID = BaseColumns._ID;
    protected static final String PLAYLIST_NAME = "name";
    protected static final String PLAYLIST_CREATED_ON = "created_on";
    protected static final String PLAYLIST_UPDATED_ON = "updated_on";

    private MyDbHelper(Context context) {
        // The application context is used, so the singleton does not hold on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);

        if (db == null) {
            // getWritableDatabase runs onCreate here when the database file is new.
            db = getWritableDatabase();
        }

        if (MyDbHelper.context == null) {
            MyDbHelper.context = context.getApplicationContext();
        }
    }

    public static SQLiteDatabase getDatabase(Context context) {

        if (helper == null) {
            synchronized (MyDbHelper.class) {
                if (helper == null) {
                    helper = new MyDbHelper(context.getApplicationContext());
                }
            }
        }

        // Returns the static handle; the context matters only on the very first call.
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets the statement run without failing when the table is already there.
        String sql1 = "create table if not exists " + DB_TABLE_FAVORITE + "("
                + ID + " integer primary key autoincrement,"
                + FAVORITE_PLAYLIST_ID + " integer,"
                + FAVORITE_MOVIE_ID + " text,"
                + FAVORITE_TITLE + " text,"
                + FAVORITE_DURATION + " integer,"
                + FAVORITE_THUMB_URL + " text)";

        Log.i("oncreate", sql1);
        db.execSQL(sql1);
        // created_on and updated_on hold System.currentTimeMillis values written by PlaylistModel.
        String sql2 = "create table if not exists " + DB_TABLE_PLAYLIST + "("
                + ID + " integer primary key autoincrement,"
                + PLAYLIST_NAME + " text,"
                + PLAYLIST_CREATED_ON + " long,"
                + PLAYLIST_UPDATED_ON + " long)";
        db.execSQL(sql2);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
