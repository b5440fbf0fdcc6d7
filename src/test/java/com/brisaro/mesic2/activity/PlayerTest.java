/*
 * Checks the player screens: HiddenActivity's video list, seek bar and time labels, and the
 * web-based search, ranking and favourites players with their playlist dialogs. start() stores the
 * activity and its controller in a and ctl, and every view and dialog helper reads from a. A test
 * that recreates the screen must therefore reassign a from ctl.recreate() before using the
 * helpers. Rows are read only after idling the main looper, so pending list updates are in place.
 */
package com.brisaro.mesic2.activity;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import com.brisaro.mesic2.R;
import com.brisaro.mesic2.TestBase;
import com.brisaro.mesic2.database.*;
import com.brisaro.mesic2.map.*;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h900dp")
public class PlayerTest extends TestBase {
	/**
	 * SEL tags the dialog that chooses a playlist. MK tags the dialog that the chooser's last row
	 * opens for making a new playlist.
	 */
	static final String SEL = "select_playlist_dialog", MK = "SelectPlaylistDialogFragment";
	FragmentActivity a;

	ActivityController<? extends FragmentActivity> ctl;

	<T extends FragmentActivity> T start(Class<T> c, Intent i) {
		// The cast is unchecked. Both ctl and a are replaced, so later helper calls act on this
		// activity.
		return (T) (a = (ctl = Robolectric.buildActivity(c, i).setup()).get());
	}

	View v(int id) { return a.findViewById(id); }

	ListView list() { return (ListView) v(R.id.list_view); }

	/**
	 * getChildAt returns only rows that are already laid out, so the looper is idled first. A row
	 * that is not laid out yields null.
	 */
	View row(int i) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return list().getChildAt(i);
	}

	View fav(int i) { return row(i).findViewById(R.id.button_area); }

	void vis(int back, int next) {
		assertEquals(back, v(R.id.button_back).getVisibility());
		assertEquals(next, v(R.id.button_next).getVisibility());
	}

	String text(int id) { return ((TextView) v(id)).getText().toString(); }

	/**
	 * Three movies, t0 to t2, play s0.mp4 to s2.mp4 under the word ひみつ.
	 */
	HiddenActivity hidden() {
		HiddenMovie[] m = new HiddenMovie[3];
		for (int i = 0; i < 3; i++) {
			m[i] = new HiddenMovie();
			m[i].title = "t" + i;
			m[i].path = "http://api.example/video/s" + i + ".mp4";
			m[i].thumbUrl = "http://api.example/img/red.png";
		}
		return start(HiddenActivity.class, new Intent().putExtra("word", "ひみつ").putExtra("item", m));
	}

	String uri() { return shadowOf((VideoView) v(R.id.video)).getVideoURIString(); }

	/**
	 * Writes the private mDuration in milliseconds. hiddenRules shows that seekUpdate leaves both
	 * labels empty until a duration is set.
	 */
	void duration(HiddenActivity h, int ms) throws Exception {
		java.lang.reflect.Field f = HiddenActivity.class.getDeclaredField("mDuration");
		f.setAccessible(true);
		f.setInt(h, ms);
	}

	void labels(String pos, String rest) {
		assertEquals(pos, text(R.id.position));
		assertEquals(rest, text(R.id.duraion));
	}

	@Test
	public void hiddenPlays() throws Exception {
		HiddenActivity h = hidden();
		vis(INVISIBLE, VISIBLE);
		// Selecting the last row plays it, disables that row, hides next and shows back.
		shadowOf(list()).performItemClick(2);
		assertEquals("http://api.example/video/s2.mp4", uri());
		assertFalse(row(2).isEnabled());
		assertTrue(row(0).isEnabled());
		vis(VISIBLE, INVISIBLE);
		v(R.id.button_back).performClick();
		assertEquals("http://api.example/video/s1.mp4", uri());
		// encodeTime takes seconds. For example, 125 gives 2:05, and -75 gives 1:15 with a U+2212
		// minus sign.
		assertEquals("2:05", h.encodeTime(125));
		assertEquals("\u22121:15", h.encodeTime(-75));
		duration(h, 200000);
		// At 30000 ms of 200000 ms, the labels read 0:30 and the remaining 170 s as −2:50.
		h.seekUpdate(30000);
		labels("0:30", "\u22122:50");
	}

	@Test
	public void hiddenRules() throws Exception {
		HiddenActivity h = hidden();
		h.seekUpdate(30000);
		labels("", "");
		h.load(1);
		// Index 3 and index -1 are outside the three items and leave s1 playing. From the middle
		// item both buttons are visible.
		h.load(3);
		h.load(-1);
		assertEquals("http://api.example/video/s1.mp4", uri());
		vis(VISIBLE, VISIBLE);
		duration(h, 3000000);
		h.seekUpdate(2500000);
		SeekBar s = (SeekBar) v(R.id.seekbar);
		// Progress is the position in per-mille, truncated. 2500000 × 1000 / 3000000 = 833.3,
		// which gives 833. The labels show 2500 s as 41:40 and the remaining 500 s as −8:20.
		assertEquals(833, s.getProgress());
		labels("41:40", "\u22128:20");
		s.setProgress(250);
		h.seekChange(s);
		// seekChange maps progress back to a position: 250/1000 of 3000000 ms is 750000 ms, so the
		// labels show 12:30 and −37:30.
		assertEquals(750000, ((VideoView) v(R.id.video)).getCurrentPosition());
		labels("12:30", "\u221237:30");
		h.play(null);
		// Each play(null) call flips the play button's selected state.
		assertTrue(v(R.id.button_play).isSelected());
		h.play(null);
		assertFalse(v(R.id.button_play).isSelected());
	}

	DialogFragment d(String t) { return dialog(a, t); }

	View dv(String t, int id) { return d(t).getDialog().findViewById(id); }

	ListView dl() { return (ListView) dv(SEL, R.id.list_View); }

	void ok(String t) { dv(t, R.id.ok).performClick(); }

	/**
	 * Clicking the favourite area of a row that is not yet a favourite opens the playlist chooser.
	 */
	void select(int i) throws Exception {
		fav(i).performClick();
		await(() -> d(SEL) != null);
	}

	/**
	 * The chooser's last item opens the dialog for making a playlist.
	 */
	void footer() throws Exception {
		shadowOf(dl()).performItemClick(dl().getCount() - 1);
		await(() -> d(MK) != null);
	}

	void make(String name) throws Exception {
		((EditText) dv(MK, R.id.editor)).setText(name);
		ok(MK);
	}

	String url() { return ((WebView) v(R.id.web)).getUrl(); }

	@Test
	public void searchPlaysAndFavors() throws Exception {
		start(SearchPlayingActivity.class, new Intent().putExtra("word", "ソラノート"));
		await(() -> list().getCount() == 3);
		shadowOf(list()).performItemClick(1);
		assertTrue(url().endsWith("/Tz7Xc1Vb8Nm"));
		PlaylistModel p = new PlaylistModel(a);
		p.add("old");
		// an entry of the caller's own stays on the back stack
		a.getSupportFragmentManager().beginTransaction().addToBackStack(null).commit();
		select(1);
		// Position 0 offers the search word as a playlist even though none exists with that name
		// yet. Existing playlists follow it.
		assertEquals("ソラノート", ((Playlist) dl().getItemAtPosition(0)).name);
		footer();
		ok(MK);
		// An empty name and a name already in use each leave the dialog open with a toast. Only a
		// new name closes it.
		assertEquals("プレイリストの名前を記入して下さい", ShadowToast.getTextOfLatestToast());
		make("old");
		assertEquals("そのプレイリストはすでにあります。名前を変更して下さい", ShadowToast.getTextOfLatestToast());
		make("new");
		await(() -> d(MK) == null);
		// The new playlist is added after the word entry and "old".
		assertEquals("new", ((Playlist) dl().getItemAtPosition(2)).name);
		shadowOf(dl()).performItemClick(2);
		ok(SEL);
		assertEquals("Tz7Xc1Vb8Nm", new FavoriteModel(a).getFavoriteList(p.getId("new")).get(0).id);
		// Clicking a favourite row's button again removes the movie, which empties the favourites.
		assertTrue(fav(1).isSelected());
		fav(1).performClick();
		assertFalse(fav(1).isSelected());
		assertTrue(new FavoriteModel(a).isEmpty());
		// The playlist dialogs leave no back-stack entries, and the caller's own entry remains.
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	Movie movie(String id) {
		Movie m = new Movie();
		m.id = m.title = id;
		return m;
	}

	/**
	 * Builds three movies, m0 to m2, with the position extra choosing which one plays first.
	 */
	Intent ranking(int pos) {
		ArrayList<Movie> l = new ArrayList<>();
		for (String id : new String[] { "m0", "m1", "m2" })
			l.add(movie(id));
		return new Intent().putExtra("word", "ランキング").putExtra("position", pos).putParcelableArrayListExtra("item", l);
	}

	@Test
	public void rankingPlays() throws Exception {
		start(RankingPlayingActivity.class, ranking(2));
		assertTrue(url().endsWith("/m2"));
		vis(VISIBLE, INVISIBLE);
		shadowOf(list()).performItemClick(0);
		assertTrue(url().endsWith("/m0"));
		assertFalse(row(0).isEnabled());
		vis(INVISIBLE, VISIBLE);
		v(R.id.button_next).performClick();
		assertTrue(url().endsWith("/m1"));
	}

	@Test
	public void playerRules() throws Exception {
		start(RankingPlayingActivity.class, ranking(3));
		// Position 3 is past the end, so nothing is loaded. Back stays hidden and next stays
		// visible.
		assertNull(url());
		vis(INVISIBLE, VISIBLE);
		PlaylistModel p = new PlaylistModel(a);
		FavoriteModel f = new FavoriteModel(a);
		// the word's playlist made meanwhile is the proposed one
		select(0);
		footer();
		// both dialogs survive a rotation
		a = ctl.recreate().get();
		// Making the word's playlist while the chooser is open leads OK to add the movie to it.
		// The result is one playlist holding one favourite.
		make("ランキング");
		await(() -> d(MK) == null);
		ok(SEL);
		assertEquals(1, p.getPlaylist().size());
		assertEquals(1, f.getFavoriteList(p.getId("ランキング")).size());
		// removal takes the movie out of every playlist
		f.add(7, movie("m0"));
		fav(0).performClick();
		assertTrue(f.isEmpty());
		// an absent word playlist is made on OK
		p.remove(p.getId("ランキング"));
		select(1);
		// the open dialog survives a rotation with its movie and word
		a = ctl.recreate().get();
		ok(SEL);
		assertEquals("m1", f.getFavoriteList(p.getId("ランキング")).get(0).id);
		// the favourites player lists the playlist_id extra's playlist
		start(FavoritePlayingActivity.class, new Intent().putExtra("playlist_id", p.getId("ランキング")));
		assertEquals(1, list().getCount());
		assertTrue(fav(0).isSelected());
	}

	@Test
	public void searchError() throws Exception {
		server.stop();
		start(SearchPlayingActivity.class, new Intent().putExtra("word", "x"));
		// With the server stopped, the search fails and shows error_dialog.
		await(() -> d("error_dialog") != null);
	}
}
