/*
 * Keeps a screen counter in the default SharedPreferences; isAdCount turns true once it reaches
 * AD_COUNT, and resetCount starts it over.
 */
package com.brisaro.mesic2.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Counts screens opened since the optional ad last showed.
 */
public class BeadCount {

	private static final String KEY_BEAD_COUNT = "bead_count";
	/**
	 * Example: after five addBeadCount calls from zero, isAdCount is true.
	 */
	private static final int AD_COUNT = 5;
	private SharedPreferences mPref;

	public BeadCount(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void addBeadCount() {
		setCount(mPref.getInt(KEY_BEAD_COUNT, 0) + 1);
	}

	public void subBeadCount() {
		// Nothing stops the count from going below zero.
		setCount(mPref.getInt(KEY_BEAD_COUNT, 0) - 1);
	}

	public void resetCount() {
		setCount(0);
	}

	public boolean isAdCount() {
		return mPref.getInt(KEY_BEAD_COUNT, 0) >= AD_COUNT;
	}

	private void setCount(int count) {
		// commit writes synchronously on the calling thread.
		mPref.edit().putInt(KEY_BEAD_COUNT, count).commit();
	}
}
