// Stand-in for the ad service's banner view (the service isn't rebuilt): a placeholder banner.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setGravity(Gravity.CENTER);
		setMinHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
	}

	/**
	 * Sets fixed text and ignores the request, unlike the SDK, which fetches an ad.
	 */
	public void loadAd(AdRequest request) {
		setText("AD");
	}
}
