/*
 * Checks PlaylistModel and FavoriteModel against the fresh database each test gets. Playlist ids
 * come from add(). getId returns 0 for an unknown name, and getPlaylistWithoutName leaves out one
 * name. FavoritePlaylistModel lists only playlists that have favourites, newest change first. Its
 * order is built into a string of names to compare.
 */
package com.brisaro.mesic2.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brisaro.mesic2.TestBase;
import com.brisaro.mesic2.map.FavoriteArtist;
import com.brisaro.mesic2.map.Movie;
import com.brisaro.mesic2.map.Playlist;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ModelTest extends TestBase {
	Application c = RuntimeEnvironment.getApplication();
	FavoriteModel f;

	void add(int playlist, String id) throws Exception {
		Movie m = new Movie();
		m.id = m.title = id;
		f.add(playlist, m);
		// A pause after each insert gives consecutive changes distinct times, so the recency order
		// is not left to ties.
		Thread.sleep(5);
	}

	String order() {
		String s = "";
		for (FavoriteArtist a : new FavoritePlaylistModel(c).getPlaylist()) {
			s += a.name;
		}
		return s;
	}

	@Test
	public void playlists() throws Exception {
		f = new FavoriteModel(c);
		PlaylistModel p = new PlaylistModel(c);
		int a = p.add("A");
		int b = p.add("B");
		p.add("C");
		assertEquals(b, p.getId("B"));
		assertEquals(0, p.getId("X"));
		String s = "";
		for (Playlist l : p.getPlaylistWithoutName("B")) {
			s += l.name;
		}
		assertEquals("AC", s);

		assertTrue(f.isEmpty());
		add(a, "1");
		add(b, "2");
		add(b, "4");
		// Playlist id 0 takes a favourite without any named playlist.
		add(0, "0");
		// newest updated_on first; C has no favourites
		assertEquals("BA", order());
		add(a, "3");
		assertEquals("AB", order());
		// removing touches the playlist the movie was in
		f.remove("4");
		assertEquals("BA", order());

		assertFalse(f.isEmpty());
		// The id-0 list holds every favourite in insertion order, whatever its playlist. "4" is
		// gone because it was removed.
		assertEquals("[1, 2, 0, 3]", f.getFavoriteIdList(0).toString());
		assertEquals("[1, 3]", f.getFavoriteIdList(a).toString());
		assertEquals(2, f.getFavoriteList(a).size());
		assertEquals("3", f.getFavoriteList(a).get(1).title);
		assertEquals(4, f.getFavoriteList(0).size());
	}
}
