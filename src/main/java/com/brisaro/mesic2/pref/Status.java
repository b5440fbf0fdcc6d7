/*
 * Holds the server's launch permission in the default SharedPreferences. checkStatus posts the
 * user sequence, and only a 200 answer with a "canLaunch" boolean updates the stored flag and
 * sends an ACTION_STATUS broadcast with the same value as the "canLaunch" extra.
 */
package com.brisaro.mesic2.pref;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brisaro.mesic2.activity.BaseActivity;
import com.brisaro.mesic2.api.ApiTask;

import org.json.JSONObject;

/**
 * Whether the server lets the app launch. canLaunch gives the last stored answer; checkStatus asks
 * again, stores the answer and broadcasts it to the open screens.
 */
public class Status {

	private static final String KEY_CAN_LAUNCH = "can_launch";
	private Context mContext;
	private SharedPreferences mPref;

	public Status(Context context) {
		mContext = context;
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean canLaunch() {
		// Defaults to true, so the app launches until the server has answered once.
		return mPref.getBoolean(KEY_CAN_LAUNCH, true);
	}

	public void checkStatus() {
		ApiTask task = new ApiTask() {
			private boolean mCanLaunch;

			@Override
			protected void doInBackground(JSONObject json) throws Exception {
				// A missing key throws, so nothing is stored or broadcast.
				mCanLaunch = json.getBoolean("canLaunch");
			}

			@Override
			protected void onPostExcecute() {
				// Stored before the broadcast, so receivers calling canLaunch already see the new
				// value.
				mPref.edit().putBoolean(KEY_CAN_LAUNCH, mCanLaunch).commit();
				Intent intent = new Intent(BaseActivity.ACTION_STATUS);
				intent.putExtra("canLaunch", mCanLaunch);
				mContext.sendBroadcast(intent);
			}

			// On any failure the previous answer stays in effect.
			@Override
			protected void onError(String statusText) {
			}

			@Override
			protected void onConnectionError() {
			}
		};
		task.setIntParameters("userSeq", new User(mContext).getUserSeq());
		task.execute("http://api.example/api/getStatus");
	}
}
