/*
 * Stores the user sequence and its version code in the default SharedPreferences.
 */
package com.brisaro.mesic2.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user sequence the server gave at registration, and the version code it was given for.
 */
public class User {

	private static final String KEY_USER_SEQ = "user_seq";
	private static final String KEY_VERSION_CODE = "version_code";
	private SharedPreferences mPref;

	public User(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isSetUserSeq() {
		return mPref.contains(KEY_USER_SEQ);
	}

	public int getUserSeq() {
		// 0 when nothing is stored; isSetUserSeq tells that apart from a real 0.
		return mPref.getInt(KEY_USER_SEQ, 0);
	}

	public void setUserSeq(int userSeq, int versionCode) {
		mPref.edit().putInt(KEY_USER_SEQ, userSeq).commit();
		// The version code is written alongside, so Version has a baseline to compare against.
		setVersionCode(versionCode);
	}

	/**
	 * Package-private; Version reads and updates it after reporting a new version to the server.
	 */
	int getVersionCode() {
		return mPref.getInt(KEY_VERSION_CODE, 0);
	}

	void setVersionCode(int versionCode) {
		mPref.edit().putInt(KEY_VERSION_CODE, versionCode).commit();
	}
}
