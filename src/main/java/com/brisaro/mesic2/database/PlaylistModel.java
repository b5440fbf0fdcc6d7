/*
 * Reads and writes the playlist table through the shared MyDbHelper connection. Playlists are
 * listed as id and name pairs, found by name, created with both timestamps set to the same moment
 * and deleted by id. FavoriteModel calls update to give a playlist a new updated_on when a
 * favorite in it is added or removed, and FavoritePlaylistModel sorts on that time.
 */
package com.brisaro.mesic2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.brisaro.mesic2.map.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistModel {

    protected final static String TABLE_NAME = MyDbHelper.DB_TABLE_PLAYLIST;
    protected final static String ID = BaseColumns._ID;
    protected final static String NAME = MyDbHelper.PLAYLIST_NAME;
    protected final static String CREATED_ON = MyDbHelper.PLAYLIST_CREATED_ON;
    protected final static String UPDATED_ON = MyDbHelper.PLAYLIST_UPDATED_ON;

    private SQLiteDatabase db;

    public PlaylistModel(Context context) {
        db = MyDbHelper.getDatabase(context);
    }

    public List<Playlist> getPlaylist() {

        List<Playlist> playlist = new ArrayList<Playlist>();
        String[] COLUMNS = { ID, NAME };

        // No order is given, so rows come back in SQLite's own order.
        Cursor c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Playlist list = new Playlist();
                list.id = c.getInt(c.getColumnIndex(ID));
                list.name = c.getString(c.getColumnIndex(NAME));
                playlist.add(list);
            } while (c.moveToNext());
        }

        c.close();

        return playlist;
    }

    public List<Playlist> getPlaylistWithoutName(String name) {
        List<Playlist> playlist = new ArrayList<Playlist>();
        String[] COLUMNS = { ID, NAME };
        // Rows whose name equals the given one are dropped; a row with a null name is dropped too,
        // since != with null is never true in SQL.
        String selection = NAME + " != ?";
        String[] selectionArg = { name };

        Cursor c = db.query(TABLE_NAME, COLUMNS, selection, selectionArg, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Playlist list = new Playlist();
                list.id = c.getInt(c.getColumnIndex(ID));
                list.name = c.getString(c.getColumnIndex(NAME));
                playlist.add(list);
            } while (c.moveToNext());
        }

        c.close();

        return playlist;
    }

    /**
     * Returns the id of the first playlist with exactly this name, or 0 when none matches;
     * autoincrement ids start at 1, so 0 is never a real id.
     */
    public int getId(String name) {
        int id = 0;

        String[] COLUMNS = { ID };
        String selection = NAME + " = ?";
        String[] selectionArg = { name };
        Cursor c = db.query(TABLE_NAME, COLUMNS, selection, selectionArg, null, null, null, null);

        if (c.moveToFirst()) {
            id = c.getInt(0);
        }
        c.close();

        return id;
    }

    public int add(String name) {

        // One time value is used for both columns, so a new playlist has created_on equal to
        // updated_on.
        long current = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(UPDATED_ON, current);
        values.put(CREATED_ON, current);

        // insert gives the new row id, or -1 on failure, and it is cast to int.
        return (int) db.insert(TABLE_NAME, "", values);
    }

    public void remove(int id) {
        // Only the playlist row is deleted; favorite rows that point to this id are left as they
        // are.
        db.delete(TABLE_NAME, ID + "=" + id, null);
    }

    public void update(int id) {
        ContentValues values = new ContentValues();
        values.put(UPDATED_ON, System.currentTimeMillis());

        // No row changes when the id does not exist.
        db.update(TABLE_NAME, values, ID + " = " + id, null);
    }
}
