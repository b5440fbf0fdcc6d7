/*
 * Reports the installed version code to the server when it is newer than the one stored with the
 * user, and stores it only after the server accepts.
 */
package com.brisaro.mesic2.pref;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brisaro.mesic2.api.ApiTask;

import org.json.JSONObject;

public class Version {

	private Context mContext;

	public Version(Context context) {
		mContext = context;
	}

	/**
	 * Sends the installed version code when it is newer than the one stored with the user.
	 */
	public void checkVersion() {
		final User user = new User(mContext);
		final int versionCode;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// Example: stored 0 or 11 and installed 12 sends; stored 12 returns without a request.
		if (user.getVersionCode() >= versionCode) {
			return;
		}
		ApiTask task = new ApiTask() {
			// The body is ignored, but it must still parse as a JSON object for onPostExcecute to
			// run.
			@Override
			protected void doInBackground(JSONObject json) throws Exception {
			}

			@Override
			protected void onPostExcecute() {
				// Failures leave the old code stored, so the next checkVersion sends again.
				user.setVersionCode(versionCode);
			}

			@Override
			protected void onError(String statusText) {
			}

			@Override
			protected void onConnectionError() {
			}
		};
		task.setIntParameters("userSeq", user.getUserSeq());
		task.setIntParameters("version", versionCode);
		task.execute("http://api.example/api/setVersion");
	}
}
