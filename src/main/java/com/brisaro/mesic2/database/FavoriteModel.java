/*
 * Reads and writes rows of the favorite table, where each row holds one movie's id, title,
 * duration and thumbnail URL plus the id of the playlist it belongs to. Each instance gets the one
 * static database handle from MyDbHelper.getDatabase, so all models work on the same connection.
 * Adding or removing a favorite then calls PlaylistModel.update for that row's playlist, which
 * sets its updated_on time to now. Playlist id 0 skips that step, and in the two list queries the
 * same 0 selects rows from every playlist.
 */
package com.brisaro.mesic2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.brisaro.mesic2.map.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * お気に入りテーブル操作クラス
 */
public class FavoriteModel {

    /**
     * Column names come from MyDbHelper so these queries match the schema it creates; they are
     * protected so FavoritePlaylistModel can read result columns by the same names.
     */
    protected final static String TABLE_NAME = MyDbHelper.DB_TABLE_FAVORITE;
    protected final static String ID = BaseColumns._ID;
    protected final static String MOVIE_ID = MyDbHelper.FAVORITE_MOVIE_ID;
    protected final static String TITLE = MyDbHelper.FAVORITE_TITLE;
    protected final static String DURATION = MyDbHelper.FAVORITE_DURATION;
    protected final static String THUMB_URL = MyDbHelper.FAVORITE_THUMB_URL;
    protected final static String PLAYLIST_ID = MyDbHelper.FAVORITE_PLAYLIST_ID;

    private SQLiteDatabase db;
    /**
     * Used only to stamp a playlist's updated_on after an insert or delete here.
     */
    private PlaylistModel mPlaylistModel;

    public FavoriteModel(Context context) {
        db = MyDbHelper.getDatabase(context);
        mPlaylistModel = new PlaylistModel(context);
    }

    /**
     * お気に入り0件かどうか
     *
     * @return trueの場合0件
     */
    public boolean isEmpty() {

        boolean isEmpty = true;
        String[] COLUMNS = { TITLE, MOVIE_ID, DURATION, THUMB_URL };
        Cursor c = db.query(MyDbHelper.DB_TABLE_FAVORITE, COLUMNS, null, null,
                null, null, null, null);

        // Only whether a first row exists matters; none of the selected columns is read.
        if (c.moveToFirst()) {
            isEmpty = false;
        }
        c.close();

        return isEmpty;
    }

    /**
     * お気に入り一覧を取得
     *
     * @param playlistId
     *            プレイリストID。全部の場合playlistId == 0
     * @return お気に入り一覧
     */
    public List<Movie> getFavoriteList(int playlistId) {

        Cursor c;
        List<Movie> favoriteList = new ArrayList<Movie>();
        String[] COLUMNS = { TITLE, MOVIE_ID, DURATION, THUMB_URL };

        // 0 means every playlist; any other value is an int concatenated into the where clause, so
        // no selection args are needed.
        if (playlistId == 0){
            c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null, null);
        } else {
            c = db.query(TABLE_NAME, COLUMNS, PLAYLIST_ID + "=" + playlistId, null, null, null, null, null);
        }

        // moveToFirst returns false on an empty result, so the do-while body never runs and an
        // empty list is returned.
        if (c.moveToFirst()) {
            do {
                Movie movie = new Movie();
                // Columns are found by name, so the order of COLUMNS does not matter; duration is
                // read as an int.
                movie.title = c.getString(c.getColumnIndex(TITLE));
                movie.id = c.getString(c.getColumnIndex(MOVIE_ID));
                movie.imageUrl = c.getString(c.getColumnIndex(THUMB_URL));
                movie.duration = c.getInt(c.getColumnIndex(DURATION));
                favoriteList.add(movie);
            } while (c.moveToNext());
        }

        c.close();

        return favoriteList;
    }

    /**
     * Filters like getFavoriteList but returns only movie ids in query order; a movie saved in
     * several playlists appears once per row when playlistId is 0.
     */
    public List<String> getFavoriteIdList(int playlistId) {

        Cursor c;
        List<String> favoriteIdList = new ArrayList<String>();
        String[] COLUMNS = { MOVIE_ID };

        if (playlistId == 0) {
            c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null, null);
        } else {
            c = db.query(TABLE_NAME, COLUMNS, PLAYLIST_ID + "=" + playlistId, null, null, null, null, null);
        }

        if (c.moveToFirst()) {
            do {
                // Index 0 is MOVIE_ID, the only selected column.
                favoriteIdList.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();

        return favoriteIdList;
    }

    /**
     * お気に入り追加
     *
     * @param playlistId
     *            プレイリストID
     * @param movie
     *            Movieインスタンス
     */
    public void add(int playlistId, Movie movie) {

        ContentValues values = new ContentValues();
        values.put(PLAYLIST_ID, playlistId);
        values.put(MOVIE_ID, movie.id);
        values.put(TITLE, movie.title);
        values.put(DURATION, movie.duration);
        values.put(THUMB_URL, movie.imageUrl);
        // The row id that insert returns is not used; values always carries five columns, so the
        // empty nullColumnHack is not needed for an empty row.
        db.insert(TABLE_NAME, "", values);
        updatePlaylist(playlistId);
    }

    /**
     * Playlist 0 has no playlist row to stamp, so it is skipped: add(3, m) touches playlist 3,
     * add(0, m) touches none.
     */
    private void updatePlaylist(int playlistId) {
        if (playlistId != 0) {
            mPlaylistModel.update(playlistId);
        }
    }

    /**
     * お気に入り削除
     *
     * @param movieId
     *            お気に入り動画ID
     */
    public void remove(String movieId) {

        String where = MOVIE_ID + " = ?";
        String[] args = { movieId };
        // The playlist is looked up before the delete, while a row with this movie id is left, so
        // the playlist of its first row is touched.
        int playlistId = getPlaylistId(movieId);
        // Deletes every row with this movie id, whatever its playlist.
        db.delete(TABLE_NAME, where, args);
        updatePlaylist(playlistId);
    }

    /**
     * Returns the playlist_id of the first matching row in query order, or 0 when the movie has no
     * row, which updatePlaylist then skips.
     */
    private int getPlaylistId(String movieId) {
        int playlistId = 0;
        String[] COLUMNS = { PLAYLIST_ID };
        String selection = MOVIE_ID + " = ?";
        String[] selectionArgs = { movieId };


        Cursor c = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null, null);

        if (c.moveToFirst()) {
            playlistId = c.getInt(0);
        }

        c.close();

        return playlistId;
    }
}
