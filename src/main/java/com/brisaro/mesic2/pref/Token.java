/*
 * Fetches a token from the server once and keeps it in the default SharedPreferences.
 */
package com.brisaro.mesic2.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brisaro.mesic2.api.ApiTask;

import org.json.JSONObject;

public class Token {

	private static final String KEY_TOKEN = "token";
	private Context mContext;
	private SharedPreferences mPref;

	public Token(Context context) {
		mContext = context;
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Asks the server for a token only while none is stored.
	 */
	public void checkToken() {
		// contains() checks the key only, so once any token is stored no further request is made.
		if (mPref.contains(KEY_TOKEN)) {
			return;
		}
		ApiTask task = new ApiTask() {
			private String mToken;

			@Override
			protected void doInBackground(JSONObject json) throws Exception {
				mToken = json.getString("token");
			}

			@Override
			protected void onPostExcecute() {
				// Stored only after a successful answer, so after a failure the next checkToken
				// asks again.
				mPref.edit().putString(KEY_TOKEN, mToken).commit();
			}

			@Override
			protected void onError(String statusText) {
			}

			@Override
			protected void onConnectionError() {
			}
		};
		task.setIntParameters("userSeq", new User(mContext).getUserSeq());
		task.execute("http://api.example/api/getToken");
	}
}
