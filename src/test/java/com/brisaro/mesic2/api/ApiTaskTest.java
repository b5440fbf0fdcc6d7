/*
 * Checks ApiTask's callback order and threads against the stub server. run() builds a task that
 * logs each callback, adding "@bg" to callbacks that run off the main thread, and posts the given
 * name and value pairs. It waits until the finish listener logs "end", and the log is a Vector
 * because both threads append to it. The expected strings show that doInBackground gets the parsed
 * JSON off the main thread. Then onPostExcecute or one error callback runs, and the finish
 * listener always runs last.
 */
package com.brisaro.mesic2.api;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.brisaro.mesic2.TestBase;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;

public class ApiTaskTest extends TestBase {
	List<String> log = new Vector<>();

	void add(String s) {
		log.add(s + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@bg"));
	}

	/** Runs a task, returns its callbacks in order; "@bg" marks one off the main thread. */
	String run(String path, boolean fail, String... form) throws Exception {
		log.clear();
		ApiTask task = new ApiTask() {
			protected void doInBackground(JSONObject json) throws Exception {
				add("bg" + json.opt("userSeq"));
				if (fail) throw new Exception();
			}

			protected void onPostExcecute() {
				add("ok");
			}

			protected void onError(String text) {
				add(text);
			}

			protected void onConnectionError() {
				add("conn");
			}
		};
		// Arguments are read as name and value pairs. An odd trailing name throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < form.length; i += 2) task.setParameters(form[i], form[i + 1]);
		task.setOnFinishLoadingListener(() -> add("end"));
		task.execute("http://api.example" + path);
		await(() -> log.size() > 0 && log.get(log.size() - 1).startsWith("end"));
		return String.join(",", log);
	}

	@Test
	public void postsFieldsAndHandsOnJson() throws Exception {
		// values encoded, fields joined by "&": else a seq repeats or changes
		assertEquals("bg1@bg,ok,end", run("/api/setUser", false, "uuid", "a&b=c", "device", "1"));
		assertEquals("bg2@bg,ok,end", run("/api/setUser", false, "uuid", "a"));
		assertEquals("bg1@bg,ok,end", run("/api/setUser", false, "uuid", "a&b=c"));
	}

	@Test
	public void failures() throws Exception {
		// A request the server rejects passes its text to onError, and a path the task cannot
		// handle goes to onConnectionError. An exception thrown in doInBackground also ends in
		// onConnectionError, after the background step has run.
		assertEquals("Bad Request,end", run("/api/setSearch", false, "word", ""));
		assertEquals("conn,end", run("/notice", false));
		assertEquals("bg1@bg,conn,end", run("/api/setUser", true, "uuid", "a"));
		server.stop();
		assertEquals("conn,end", run("/api/setUser", false, "uuid", "a"));
	}
}
