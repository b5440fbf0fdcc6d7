/*
 * Sets up the stub API server and database state that every Robolectric test here shares. Before
 * each test it starts a stub API server and nulls MyDbHelper's static fields helper and db, and
 * after each test it stops the server. The static helpers repeatedly run the main looper until a
 * condition holds. They also start MainActivity and wait until it has finished loading, and look
 * up a dialog fragment by its tag.
 */
package com.brisaro.mesic2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.brisaro.mesic2.activity.MainActivity;
import com.brisaro.mesic2.database.MyDbHelper;
import com.brisaro.mesic2.pref.User;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

/** Each test gets a fresh API server (proxy settings pointed at it) and a fresh database. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(false);
		// Static fields keep their values between tests in the same JVM, so without this reset a
		// test would get the helper and db left by the previous test.
		for (String name : new String[] { "helper", "db" }) {
			Field field = MyDbHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep each gives about 10 s. Each round idles the main looper
		// first, so callbacks posted from background work run before the condition is checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Starts the main screen and waits for the registration and the first tab's list. */
	public static MainActivity startMain() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// All three must hold: a user seq has been stored, the loading layout is hidden, and the
		// list has at least one row.
		await(() -> new User(activity).isSetUserSeq()
				&& !activity.findViewById(R.id.loading_layout).isShown()
				&& ((android.widget.ListView) activity.findViewById(R.id.list_view)).getCount() > 0);
		return activity;
	}

	/**
	 * Returns null when no fragment has the tag. A fragment under that tag that is not a
	 * DialogFragment makes the cast throw ClassCastException.
	 */
	public static DialogFragment dialog(FragmentActivity activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
