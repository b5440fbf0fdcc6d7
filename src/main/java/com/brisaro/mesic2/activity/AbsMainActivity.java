/*
 * Acts as the app's launch screen. On each start it either registers the install with the server
 * or runs the launch checks. Registration runs through UserTask, which shows a loading overlay,
 * stores the returned user sequence and then runs the same checks; a failure shows an error dialog
 * that closes the screen. The checks cover launch status, token, version and the launch counter.
 * On the first launch they call the subclass's onFirstLaunch hook, and on the fifth they offer a
 * rating dialog whose buttons open the store page or reset the counter.
 */
package com.brisaro.mesic2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.api.ApiTask;
import com.brisaro.mesic2.dialog.AlertDialogFragment;
import com.brisaro.mesic2.pref.Installation;
import com.brisaro.mesic2.pref.LaunchCounter;
import com.brisaro.mesic2.pref.Status;
import com.brisaro.mesic2.pref.Token;
import com.brisaro.mesic2.pref.User;
import com.brisaro.mesic2.pref.Version;

import org.json.JSONObject;

public abstract class AbsMainActivity extends BaseActivity implements
		AlertDialogFragment.Callbacks {

	/**
	 * The rating dialog's fragment tag. onDialogClicked compares against it to tell rating clicks
	 * apart from clicks on the registration error dialog.
	 */
	private static final String TAG_DIALOG_REP = "rep_dialog";
	private User mUser;

	private LaunchCounter mLaunchCounter;
	private View mLoadingLayout;
	/**
	 * Set to true right after a UserTask is started. registerUser checks it so that a second
	 * onStart does not post a second request.
	 */
	private boolean mRegistering;
	private static final String TAG_DIALOG_FAILED_TO_REGISTRATION = "failed_to_registration_dialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setAdd();
		setPreferences();
		mLoadingLayout = findViewById(R.id.loading_layout);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The launch checks only run once a user sequence is stored. On a first start they are
		// deferred until UserTask.onPostExcecute saves the sequence and calls checkOnStart itself.
		if (!isSetUserSeq()) {
			registerUser();
		} else {
			checkOnStart();
		}
	}

	private void checkOnStart() {
		checkCanLaunch();
		checkToken();
		checkVersion();
		// The count is updated before it is checked, so the first and fifth launch tests include
		// the current launch.
		updateLaunchCount();
		checkLaunchCount();
	}

	private void checkCanLaunch() {
		Status status = new Status(getApplicationContext());
		// When the stored status forbids launching, the web view replaces this screen at once.
		// Otherwise the status is checked again through Status.checkStatus.
		if (!status.canLaunch()) {
			startWebViewActivity();
			finish();
		} else {
			status.checkStatus();
		}
	}
	
	@Override
	protected void onReceiveStatusInvalid() {
		// The isFinishing guard keeps a second web view from opening when checkCanLaunch has
		// already started one and called finish. The superclass call then finishes this activity.
		if (!isFinishing()) {
			startWebViewActivity();
		}
		super.onReceiveStatusInvalid();
	}
	private void startWebViewActivity() {
		Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
		startActivity(intent);
	}

	private void setPreferences() {
		mUser = new User(this);
		mLaunchCounter = new LaunchCounter(this);
	}

	private boolean isSetUserSeq() {
		return mUser.isSetUserSeq();
	}

	private void registerUser() {
		// A registration still pending from an earlier onStart is not sent again.
		if (mRegistering) {
			return;
		}
		try {
			// The activity's own package info supplies the versionCode that is sent with the
			// request and stored with the user sequence.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);

			UserTask task = new UserTask(packageInfo.versionCode);

			// The overlay is shown before the request starts and hidden by the listener when
			// loading finishes.
			startLoading();
			task.setOnFinishLoadingListener(new ApiTask.OnFinishLoadingListener() {
				@Override
				public void onFinishLoading() {
					finishLoading();
				}
			});

			task.execute("http://musiq.example/api/setUser");
			mRegistering = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			failedToRegistration();
		}

	}

	/**
	 * Registers this install. The request carries a fixed device value of 1, the app version code
	 * and the installation id. The server's userSeq is read in the background and saved on
	 * completion.
	 */
	private class UserTask extends ApiTask {

		private int mUserSeq = 0;
		private int mVersionCode;

		public UserTask(int versionCode) {
			this.mVersionCode = versionCode;
			setIntParameters("device", 1);
			setIntParameters("version", versionCode);
			setParameters("uuid", Installation.id(AbsMainActivity.this));
		}

		@Override
		protected void doInBackground(JSONObject json) throws Exception {
			// Without a "userSeq" key getInt throws, and the exception leaves this method.
			mUserSeq = json.getInt("userSeq");
		}

		@Override
		protected void onPostExcecute() {
			// The sequence is saved before checkOnStart runs, so later starts skip registration.
			mUser.setUserSeq(mUserSeq, mVersionCode);
			checkOnStart();
		}

		@Override
		protected void onError(String statusText) {
			// Server errors and connection errors both end in the same registration-failure
			// dialog.
			onConnectionError();
		}

		@Override
		protected void onConnectionError() {
			failedToRegistration();
		}

	}

	public void startLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	public void finishLoading() {
		mLoadingLayout.setVisibility(View.GONE);
	}

	private void failedToRegistration() {
		showErrorDialog("通信に失敗しました。", TAG_DIALOG_FAILED_TO_REGISTRATION);
	}

	private void checkToken() {
		Token token = new Token(this);
		token.checkToken();
	}

	private void checkVersion() {
		Version version = new Version(this);
		version.checkVersion();
	}

	private void updateLaunchCount() {
		mLaunchCounter.updateLaunchCount();
	}

	private void checkLaunchCount() {
		if (mLaunchCounter.isFirstLaunch()) {
			onFirstLaunch();
		}
		if (mLaunchCounter.isFifthLaunch()) {
			// The rating dialog is shown when the counter reports the fifth launch.
			makeRepDialog();
		}
	}

	private void makeRepDialog() {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getString(R.string.rep_title));
		builder.setMessage(getString(R.string.rep_message));
		builder.setPositiveText("評価する");
		builder.setNeutralText("しない");
		builder.setNegativeText("後で");
		builder.create().show(getSupportFragmentManager(), TAG_DIALOG_REP);
	}

	@Override
	public void onDialogClicked(String tag, Bundle args, int which,
			boolean isChecked) {

		if (tag.equals(TAG_DIALOG_REP)) {
			// For the rating dialog, the positive button opens the store page and the negative
			// button resets the launch counter. The neutral button and any other value do nothing.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				jampToMarket();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				resetCount();
				break;
			default:
				break;
			}
		}

		// Any button on the registration error dialog closes the activity. Cancelling that dialog
		// closes it too, through onDialogCancelled.
		if (tag.equals(TAG_DIALOG_FAILED_TO_REGISTRATION)) {
			finish();
		}

	}

	@Override
	public void onDialogCancelled(String tag, Bundle args) {
		if (tag.equals(TAG_DIALOG_FAILED_TO_REGISTRATION)) {
			finish();
		}
	}

	private void jampToMarket() {
		// The market scheme with this package name opens the app's own store listing.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void resetCount() {
		mLaunchCounter.resetCount();
	}

	protected abstract void onFirstLaunch();

}
