/*
 * Drives MainActivity's launch flow against the stub server: registration success and failure, the
 * stop state that redirects to a notice page, token and version storage, the intro and rating
 * dialogs, the reward dialogs and the back-key ad. The default SharedPreferences and the server
 * are shared between the steps of a test. Tests preset counters such as launch_count and
 * bead_count, then build a new activity to reach a threshold. Dialogs are found by fragment tag,
 * and clicks are followed by idling the main looper so that posted work runs before the next
 * assertion.
 */
package com.brisaro.mesic2.activity;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.TestBase;
import com.brisaro.mesic2.pref.User;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

public class LaunchTest extends TestBase {
	static SharedPreferences p() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static ActivityController<MainActivity> build() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * The fragment can be added before its dialog is created, so the wait needs both the fragment
	 * and a non-null getDialog().
	 */
	static AlertDialog alert(MainActivity a, String tag) throws Exception {
		await(() -> dialog(a, tag) != null && dialog(a, tag).getDialog() != null);
		return (AlertDialog) dialog(a, tag).getDialog();
	}

	/**
	 * Idling after the click runs any handlers the click posted, so the caller's next assertion
	 * sees their effects.
	 */
	static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(MainActivity a, String tag, int which) throws Exception {
		click(alert(a, tag).getButton(which));
	}

	static Object field(Object o, String n) throws Exception {
		Field f = o.getClass().getDeclaredField(n);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Takes the next started intent from the activity's shadow. A second call returns the one
	 * after it.
	 */
	static String started(MainActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void registers() throws Exception {
		MainActivity a;
		View loading;
		// The loading view is taken as the second child of the tab content's parent. Its
		// visibility is asserted while this thread still holds the server's monitor, before the
		// await below lets the main looper run.
		synchronized (server) {
			a = build().get();
			loading = ((ViewGroup) a.findViewById(R.id.tab_content).getParent()).getChildAt(1);
			assertEquals(View.VISIBLE, loading.getVisibility());
		}
		await(() -> loading.getVisibility() == View.GONE);
		// The first registration on a fresh server is stored as user seq 1.
		assertEquals(1, new User(a).getUserSeq());
		// Clearing the preferences makes the next build register again, and the stopped server
		// makes that registration fail. The failure dialog's positive button then finishes the
		// activity.
		p().edit().clear().commit();
		server.stop();
		MainActivity b = build().get();
		click(b, "failed_to_registration_dialog", BUTTON_POSITIVE);
		assertTrue(b.isFinishing());
	}

	@Test
	public void checksLaunch() throws Exception {
		server.stop();
		// After a restart with start(true), launching finishes MainActivity and starts
		// WebViewActivity instead.
		server = ApiServer.start(true);
		MainActivity a = build().get();
		await(a::isFinishing);
		assertEquals(WebViewActivity.class.getName(), started(a));
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		// The WebView is read as the first child of the content view.
		WebView v = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://api.example/notice", shadowOf(v).getLastLoadedUrl());
		// the stored stop state sends the next start straight to the notice
		MainActivity b = build().get();
		assertTrue(b.isFinishing());
		assertEquals(WebViewActivity.class.getName(), started(b));
	}

	@Test
	public void storesTokenAndVersion() throws Exception {
		MainActivity a = startMain();
		await(() -> p().getString("token", "").length() > 0);
		assertEquals(1, p().getInt("version_code", 0));
		// Bumping the package's versionCode to 2 makes the next build store 2 in the preferences.
		// It also sends the new version to the server, which holds it as the string "2" on its
		// first user.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
		build();
		await(() -> p().getInt("version_code", 0) == 2);
		assertEquals("2", field(((List<?>) field(server, "users")).get(0), "version"));
	}

	@Test
	public void firstAndFifthLaunch() throws Exception {
		MainActivity a = startMain();
		// The intro's button moves the flipper forward one page, and back moves it back one page
		// without closing. A click on page 2 dismisses the dialog, and the reward intro then
		// follows.
		AlertDialog d = alert(a, "intro_dialog");
		assertSame(d, ShadowDialog.getLatestDialog());
		ViewFlipper f = d.findViewById(R.id.flipper);
		View b = d.findViewById(R.id.button);
		click(b);
		assertEquals(1, f.getDisplayedChild());
		d.onBackPressed();
		assertEquals(0, f.getDisplayedChild());
		click(b);
		click(b);
		assertEquals(2, f.getDisplayedChild());
		click(b);
		assertNull(dialog(a, "intro_dialog"));
		click(alert(a, "reward_intro_dialog").findViewById(R.id.ok));
		a.setRewardExchange("a@b.jp");
		await(() -> "交換を受け付けました。残り0ポイントです。".equals(ShadowToast.getTextOfLatestToast()));
		// Building counts launch_count up from 4 to 5, which shows rep_dialog. Its negative button
		// resets the count to 0, while ratingButtonsAndCancel shows the other buttons leave it at
		// 5.
		p().edit().putInt("launch_count", 4).commit();
		click(build().get(), "rep_dialog", BUTTON_NEGATIVE);
		assertEquals(0, p().getInt("launch_count", -1));
	}

	/**
	 * Opens the edit-address dialog through onExchangeClicked(null), types the address and presses
	 * its positive button.
	 */
	void mail(MainActivity a, String m) throws Exception {
		a.onExchangeClicked(null);
		AlertDialog e = alert(a, "edit_mail_dialog");
		((EditText) e.findViewById(R.id.editor)).setText(m);
		click(e.getButton(BUTTON_POSITIVE));
	}

	@Test
	public void rewards() throws Exception {
		ActivityController<MainActivity> c = build();
		MainActivity a = c.get();
		// the reward intro's back key grants the first point too
		alert(a, "reward_intro_dialog").onBackPressed();
		// A malformed address only shows a toast, while a valid one moves on to
		// confirm_mail_dialog.
		mail(a, "bad");
		assertEquals("不正なアドレスです", ShadowToast.getTextOfLatestToast());
		mail(a, "a@b.jp");
		// the confirm dialog survives a rotation with its address
		a = c.recreate().get();
		assertEquals("a@b.jp", ((TextView) alert(a, "confirm_mail_dialog").findViewById(R.id.email)).getText().toString());
		// The negative button on the confirmation goes back to the edit dialog rather than closing
		// the flow.
		click(a, "confirm_mail_dialog", BUTTON_NEGATIVE);
		assertTrue(alert(a, "edit_mail_dialog").isShowing());
		mail(a, "a@b.jp");
		click(a, "confirm_mail_dialog", BUTTON_POSITIVE);
		await(() -> "交換を受け付けました。残り0ポイントです。".equals(ShadowToast.getTextOfLatestToast()));
		// With 0 points left, a second exchange shows error_dialog, and no daily reward appears on
		// the same day.
		mail(a, "a@b.jp");
		click(a, "confirm_mail_dialog", BUTTON_POSITIVE);
		alert(a, "error_dialog");
		assertNull(dialog(a, "reward_daily_dialog"));
		// Moving the server on one day and then running the pause, stop and restart cycle makes
		// the restarted screen offer the daily reward.
		server.addDays(1);
		c.pause().stop().restart();
		alert(a, "reward_daily_dialog");
	}

	@Test
	public void backShowsAdAtThreshold() throws Exception {
		MainActivity a = startMain();
		p().edit().putInt("bead_count", 4).commit();
		// The latest dialog is captured first, so assertSame can prove that back at a count of 4
		// finishes without opening a dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertSame(d, ShadowDialog.getLatestDialog());
		// creating a screen counts up to 5
		MainActivity c = build().get();
		c.onBackPressed();
		assertFalse(c.isFinishing());
		// At 5 the back key shows the ad dialog instead of finishing, and resets bead_count to 0.
		// Clicking the ad's content view then closes it and finishes.
		assertEquals(0, p().getInt("bead_count", -1));
		Dialog ad = ShadowDialog.getLatestDialog();
		click(((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(c.isFinishing());
		assertFalse(ad.isShowing());
	}

	@Test
	public void ratingButtonsAndCancel() throws Exception {
		// startMain runs first so these launches are not the first one, which is why no intro
		// dialog appears. Both buttons leave launch_count at 5, and only the positive button opens
		// the store URL.
		int[] which = { BUTTON_NEUTRAL, BUTTON_POSITIVE };
		startMain();
		for (int w : which) {
			p().edit().putInt("launch_count", 4).commit();
			MainActivity a = build().get();
			click(a, "rep_dialog", w);
			assertNull(dialog(a, "intro_dialog"));
			assertEquals(5, p().getInt("launch_count", -1));
			if (w == BUTTON_POSITIVE) {
				assertEquals("market://details?id=com.brisaro.mesic2", shadowOf(a).getNextStartedActivity().getDataString());
			}
		}
		p().edit().clear().commit();
		server.stop();
		MainActivity b = build().get();
		// Cancelling the failure dialog finishes the activity just as its positive button does in
		// registers.
		alert(b, "failed_to_registration_dialog").cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
	}
}
