/*
 * Serves as the shared base for the app's activities. It listens for status broadcasts and routes
 * them to overridable hooks, and by default an invalid status finishes the activity. It also sets
 * up a banner ad, error dialogs and analytics tracking. A separate optional ad uses a persisted
 * counter: the counter goes up on each onCreate, and a back press shows that ad once the counter
 * says so, then resets the counter.
 */
package com.brisaro.mesic2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.dialog.AlertDialogFragment;
import com.brisaro.mesic2.pref.BeadCount;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import jp.beyond.bead.Bead;

public abstract class BaseActivity extends FragmentActivity {

	public static final String ACTION_STATUS = "com.brisaro.mesic.STATUS";
	private static final String TAG_DIALOG_ERROR = "error_dialog";

	private Bead mBeadOptional = null;
	AdView adView;
	private BeadCount beadCount;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no "canLaunch" extra counts as valid, because the default is true.
			if (intent.getAction().equals(ACTION_STATUS)) {
				boolean canLaunch = intent.getBooleanExtra("canLaunch", true);
				if (canLaunch) {
					onReceiveStatusValid();
				} else {
					onReceiveStatusInvalid();
				}
			}

		}
	};
	
	protected void onReceiveStatusValid() {}

	protected void onReceiveStatusInvalid() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered in onCreate and unregistered in onDestroy. The pair must stay
		// matched, or unregisterReceiver fails or the receiver outlives the activity.
		registerReceiver(mReceiver, new IntentFilter(ACTION_STATUS));
		setBead();
		// setCounter must run before addBeadCount, because addBeadCount uses the BeadCount object
		// that setCounter creates.
		setCounter();
		addBeadCount();
	}
	
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Precondition: the content view must already be set and must contain main_ad_layout, because
	 * findViewById looks that layout up here. AbsMainActivity and HiddenActivity call
	 * setContentView before this method.
	 */
	public void setAdd() {
		// for Google AD
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout layout = (LinearLayout) findViewById(R.id.main_ad_layout);
		layout.addView(adView);
		layout.invalidate();
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	/**
	 * Uses the fixed error tag. Use the overload with a tag when the dialog's clicks need their
	 * own handling, as AbsMainActivity's registration dialog does.
	 */
	public void showErrorDialog(String message) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("エラー");
		builder.setMessage(message);
		builder.setPositiveText("OK");
		builder.create().show(getSupportFragmentManager(),
				TAG_DIALOG_ERROR);
	}

	public void showErrorDialog(String message, String tag) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("エラー");
		builder.setMessage(message);
		builder.setPositiveText("OK");
		builder.create().show(getSupportFragmentManager(), tag);
	}

	@Override
	public void onBackPressed() {
		// While the counter says an ad is due, back shows the optional ad and resets the count. If
		// no ad can be shown, or the counter is below its threshold, back simply finishes the
		// activity.
		if (isAdCount()) {
			if (mBeadOptional.showAd(this)) {
				mBeadOptional.setOnCancelClickListener(cancel);
				resetCount();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	private void setBead() {
		mBeadOptional = Bead.createOptionalInstance(
				getString(R.string.bead_optional_id), 1,
				Bead.ContentsOrientation.Auto);
		mBeadOptional.requestAd(this);
	}

	private void setCounter() {
		beadCount = new BeadCount(this);
	}

	protected void addBeadCount() {
		beadCount.addBeadCount();
	}

	protected void subBeadCount() {
		beadCount.subBeadCount();
	}

	public boolean isAdCount() {
		return beadCount.isAdCount();
	}

	private void resetCount() {
		beadCount.resetCount();
	}

	/**
	 * Attached when the optional ad is shown from a back press. Dismissing the ad ends it and
	 * finishes the activity, which completes the deferred back navigation.
	 */
	View.OnClickListener cancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mBeadOptional.endAd();
			finish();
		}
	};

}
