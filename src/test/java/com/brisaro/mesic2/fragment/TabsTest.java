/*
 * Drives MainActivity's tabs, namely movie ranking, artist ranking, favourites and search, against
 * the stub server, and checks the intents each row or search starts. tab() clicks the tab view
 * tagged with a name and waits for the fragment with the same tag to have a view. list() then also
 * waits for a non-empty list. Rows are built directly from the adapter, so checks do not depend on
 * which rows are laid out. post() sends raw form requests to the stub server, to seed searches and
 * to read the daily ranking.
 */
package com.brisaro.mesic2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.TestBase;
import com.brisaro.mesic2.activity.FavoritePlayingActivity;
import com.brisaro.mesic2.activity.HiddenActivity;
import com.brisaro.mesic2.activity.MainActivity;
import com.brisaro.mesic2.activity.RankingPlayingActivity;
import com.brisaro.mesic2.activity.SearchPlayingActivity;
import com.brisaro.mesic2.database.FavoriteModel;
import com.brisaro.mesic2.database.PlaylistModel;
import com.brisaro.mesic2.map.HiddenMovie;
import com.brisaro.mesic2.map.Movie;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TabsTest extends TestBase {
	static View tab(MainActivity a, String name) throws Exception {
		a.findViewById(R.id.tabs).findViewWithTag(name).performClick();
		await(() -> a.getSupportFragmentManager().findFragmentByTag(name).getView() != null);
		return a.getSupportFragmentManager().findFragmentByTag(name).getView();
	}

	static ListView list(MainActivity a, String name) throws Exception {
		ListView lv = tab(a, name).findViewById(R.id.list_view);
		await(() -> lv.getCount() > 0);
		return lv;
	}

	static View row(ListView lv, int i) {
		// getView with a null convertView builds a fresh row for any position, including rows off
		// screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(ListView lv, int i, int id) {
		return row(lv, i).<TextView>findViewById(id).getText().toString();
	}

	static Intent click(Activity a, ListView lv, int i) throws Exception {
		// Passes the position as the item id too.
		lv.performItemClick(row(lv, i), i, i);
		return next(a);
	}

	static Intent next(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		// The one-element array carries the intent out of the lambda. Each poll takes the next
		// started intent, so an intent is consumed once.
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	static void is(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	static String alert(MainActivity a) throws Exception {
		await(() -> dialog(a, "error_dialog") != null);
		return shadowOf((AlertDialog) dialog(a, "error_dialog").getDialog()).getMessage().toString();
	}

	static String post(String path, String body) throws Exception {
		// setDoOutput(true) makes HttpURLConnection send a POST. The body is written as UTF-8, and
		// the whole response is read back as a UTF-8 string.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/api/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void movieRanking() throws Exception {
		MainActivity a = startMain();
		ListView lv = a.findViewById(R.id.list_view);
		String ranks = "";
		for (int i = 0; i < lv.getCount(); i++) {
			ranks += text(lv, i, R.id.ranking) + " ";
		}
		// Tied items share a rank and the next rank skips ahead. Two items at 1位 are followed by
		// 3位, and two at 4位 by 6位.
		assertEquals("1位 1位 3位 4位 4位 6位 6位 8位 9位 10位 ", ranks);
		assertEquals("Midnight Train", text(lv, 0, R.id.title));
		assertEquals("150favs", text(lv, 0, R.id.favorite));
		assertEquals("夜明けのメロディ", text(lv, 2, R.id.title));
		assertEquals("120favs", text(lv, 2, R.id.favorite));
		Intent i = click(a, lv, 2);
		is(RankingPlayingActivity.class, i);
		assertEquals(2, i.getIntExtra("position", -1));
		assertEquals("ランキング", i.getStringExtra("word"));
		assertEquals("ranking", i.getStringExtra("tab_name"));
		ArrayList<Movie> item = i.getParcelableArrayListExtra("item");
		assertEquals(10, item.size());
		assertEquals("夜明けのメロディ", item.get(2).title);
	}

	@Test
	public void artistRanking() throws Exception {
		MainActivity a = startMain();
		// Kiko is searched once and Echo Valley twice, so Echo Valley ranks first.
		for (String w : new String[] { "Kiko", "Echo Valley", "Echo Valley" }) {
			post("setSearch", "userSeq=1&word=" + URLEncoder.encode(w, "UTF-8"));
		}
		ListView lv = list(a, "artist");
		assertEquals(2, lv.getCount());
		assertEquals("Echo Valley", text(lv, 0, R.id.name));
		assertEquals("1位", text(lv, 0, R.id.ranking));
		assertEquals("Kiko", text(lv, 1, R.id.name));
		assertEquals("2位", text(lv, 1, R.id.ranking));
		Intent i = click(a, lv, 1);
		is(SearchPlayingActivity.class, i);
		assertEquals("Kiko", i.getStringExtra("word"));
		assertEquals("artist", i.getStringExtra("tab_name"));
		// Kiko now ties Echo Valley, and the server keeps ties in first-search order
		await(() -> post("getDailyRanking", "").indexOf("Kiko") < post("getDailyRanking", "").indexOf("Echo"));
	}

	@Test
	public void favorites() throws Exception {
		MainActivity a = startMain();
		ListView lv = list(a, "favorite");
		assertEquals(1, lv.getCount());
		assertEquals("すべての曲", ((TextView) row(lv, 0)).getText().toString());
		lv.performItemClick(row(lv, 0), 0, 0);
		// With no favourites, only the all-songs row is listed, and opening it shows the error
		// message.
		assertEquals("このリストにはまだ動画が追加されていません。", alert(a));

		PlaylistModel p = new PlaylistModel(a);
		FavoriteModel f = new FavoriteModel(a);
		int id = p.add("P1");
		// P2 gets no favourites, so only the all-songs row and P1 appear. A new startMain is
		// needed so the tab reloads from the database.
		p.add("P2");
		f.add(id, movie("m1"));
		f.add(0, movie("m2"));
		a = startMain();
		lv = list(a, "favorite");
		assertEquals(2, lv.getCount());
		assertEquals("P1", text(lv, 1, R.id.name));
		Intent i = click(a, lv, 1);
		is(FavoritePlayingActivity.class, i);
		assertEquals(id, i.getIntExtra("playlist_id", -1));
		ListView pl = Robolectric.buildActivity(FavoritePlayingActivity.class, i).setup().get()
				.findViewById(R.id.list_view);
		// The player opened for P1 lists only m1. m2 sits under id 0 and is not included.
		assertEquals(1, pl.getCount());
		assertEquals("m1", text(pl, 0, R.id.title));
	}

	static Movie movie(String id) {
		Movie m = new Movie();
		m.id = m.title = id;
		return m;
	}

	static void search(View v, String word) {
		v.<EditText>findViewById(R.id.editor).setText(word);
		v.findViewById(R.id.button_search).performClick();
	}

	/**
	 * A search for ひみつ opens HiddenActivity with the server's two items instead of a normal
	 * player.
	 */
	static void hidden(Intent i) {
		is(HiddenActivity.class, i);
		Parcelable[] item = i.getParcelableArrayExtra("item");
		assertEquals(2, item.length);
		assertEquals("ひみつのライブ映像", ((HiddenMovie) item[0]).title);
		assertEquals("秘密のリハーサル", ((HiddenMovie) item[1]).title);
		assertEquals("https://api.example/video/secret2.mp4", ((HiddenMovie) item[1]).path);
	}

	static void player(Intent i, String word) {
		is(SearchPlayingActivity.class, i);
		assertEquals(word, i.getStringExtra("word"));
		assertEquals("search", i.getStringExtra("tab_name"));
	}

	static Dialog searchDialog(MainActivity a) throws Exception {
		a.onSearchClicked(null);
		await(() -> dialog(a, "search_dialog") != null);
		return dialog(a, "search_dialog").getDialog();
	}

	@Test
	public void search() throws Exception {
		MainActivity a = startMain();
		View v = tab(a, "search");
		// A word of a single space is rejected as empty.
		search(v, " ");
		assertEquals("検索ワードを記入して下さい。", alert(a));
		search(v, "ひみつ");
		hidden(next(a));
		search(v, "Kiko");
		player(next(a), "Kiko");

		Dialog d = searchDialog(a);
		// Inside the search dialog an empty word shows an inline message rather than error_dialog.
		search(d.getWindow().getDecorView(), "");
		TextView m = d.findViewById(R.id.message);
		assertEquals(View.VISIBLE, m.getVisibility());
		assertEquals("検索ワードを記入して下さい。", m.getText().toString());
		search(d.getWindow().getDecorView(), "ひみつ");
		hidden(next(a));
		search(searchDialog(a).getWindow().getDecorView(), "Echo");
		player(next(a), "Echo");
	}

	@Test
	public void searchOutlivesScreen() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		View v = tab(a, "search");
		Dialog d = searchDialog(a);
		synchronized (server) {
			// Both searches start and the screen is destroyed while this thread holds the server's
			// monitor.
			search(v, "Kiko");
			search(d.getWindow().getDecorView(), "ひみつ");
			c.pause().stop().destroy();
		}
		// the serial executor runs this after both searches have posted their results
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		await(() -> done.getCount() == 0);
		// Results that arrive after the screen is destroyed start no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
