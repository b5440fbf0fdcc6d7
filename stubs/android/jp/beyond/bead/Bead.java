// Stand-in for the optional (interstitial) ad service (the service isn't rebuilt): once requested,
// showAd shows a placeholder ad whose close button calls the cancel listener.
package jp.beyond.bead;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

public class Bead {

	public enum ContentsOrientation {
		Auto
	}

	private boolean mRequested;
	private Dialog mDialog;
	private View.OnClickListener mCancelListener;

	public static Bead createOptionalInstance(String id, int count, ContentsOrientation orientation) {
		return new Bead();
	}

	/**
	 * Only sets a flag and downloads nothing, so showAd succeeds right after this call.
	 */
	public void requestAd(Activity activity) {
		mRequested = true;
	}

	public boolean showAd(Activity activity) {
		if (!mRequested) {
			return false;
		}
		Button close = new Button(activity);
		close.setText("AD  ×");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onClick(v);
				}
			}
		});
		mDialog = new Dialog(activity);
		mDialog.setContentView(close);
		mDialog.setCancelable(false);
		mDialog.show();
		return true;
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	public void endAd() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
