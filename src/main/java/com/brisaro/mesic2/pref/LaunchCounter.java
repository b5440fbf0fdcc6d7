/*
 * Counts launches in the default SharedPreferences; the checks compare the stored count to exact
 * values, so each is true for one count only.
 */
package com.brisaro.mesic2.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LaunchCounter {

	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private SharedPreferences mPref;

	public LaunchCounter(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void updateLaunchCount() {
		mPref.edit().putInt(KEY_LAUNCH_COUNT, mPref.getInt(KEY_LAUNCH_COUNT, 0) + 1).commit();
	}

	public boolean isFirstLaunch() {
		// True only while the count is exactly 1, i.e. after the first updateLaunchCount.
		return mPref.getInt(KEY_LAUNCH_COUNT, 0) == 1;
	}

	public boolean isFifthLaunch() {
		// A later launch or a reset makes this false again.
		return mPref.getInt(KEY_LAUNCH_COUNT, 0) == 5;
	}

	public void resetCount() {
		mPref.edit().putInt(KEY_LAUNCH_COUNT, 0).commit();
	}
}
