/*
 * Builds the list of playlists that hold favorites, newest updated first, as FavoriteArtist items.
 * One raw query joins playlist to favorite, groups by playlist id and counts the rows. Each group
 * becomes an item with the playlist's name and id, a thumbnail URL and an emptiness flag.
 */
package com.brisaro.mesic2.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brisaro.mesic2.map.FavoriteArtist;

import java.util.ArrayList;
import java.util.List;

public class FavoritePlaylistModel {

    private SQLiteDatabase db;

    public FavoritePlaylistModel(Context context) {
        db = MyDbHelper.getDatabase(context);
    }

    public List<FavoriteArtist> getPlaylist() {
        List<FavoriteArtist> artists = new ArrayList<FavoriteArtist>();
        // thumb_url is a bare column in a GROUP BY, so SQLite takes its value from one row of the
        // group; an inner join gives a playlist with no favorite rows no group.
        String sql = "SELECT playlist_id, name, thumb_url, count(playlist_id)"
             + " FROM playlist INNER JOIN favorite ON favorite.playlist_id = playlist._id"
             + " GROUP BY favorite.playlist_id ORDER BY playlist.updated_on DESC";
        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst()) {
           do {
              FavoriteArtist artist = new FavoriteArtist();
              artist.name = c.getString(c.getColumnIndex(PlaylistModel.NAME));
              artist.playlistId = c.getInt(c.getColumnIndex(FavoriteModel.PLAYLIST_ID));
              artist.thumbUrl = c.getString(c.getColumnIndex(FavoriteModel.THUMB_URL));
              // A null thumbnail becomes an empty string, so callers always get a non-null value.
              artist.thumbUrl = (artist.thumbUrl == null) ? "" : artist.thumbUrl;
              // The count column is found by its literal expression text, count(playlist_id),
              // which SQLite uses as the column name because no alias is given.
              artist.isEmpty = c.getInt(c.getColumnIndex("count(" + FavoriteModel.PLAYLIST_ID + ")")) == 0;
              artists.add(artist);
           } while (c.moveToNext());
        }

        c.close();
        return artists;
    }
}
