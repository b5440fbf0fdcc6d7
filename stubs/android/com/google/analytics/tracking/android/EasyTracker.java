// Stand-in for the analytics service's tracker (the service isn't rebuilt): logs only.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static EasyTracker getTracker() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "start " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "stop " + activity.getLocalClassName());
	}

	/**
	 * Only logs, whereas the real tracker sends the event to the analytics service.
	 */
	public void trackEvent(String category, String action, String label, Long value) {
		Log.i("EasyTracker", category + "/" + action + "/" + label + "/" + value);
	}
}
