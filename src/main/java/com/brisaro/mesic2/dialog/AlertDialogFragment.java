/*
 * Builds a simple alert whose icon, title, message and button texts all live in the fragment's
 * arguments, so onCreateDialog can rebuild it after the fragment is recreated. Builder only fills
 * that Bundle and create attaches it. Button clicks and cancels are passed to the activity
 * together with the fragment's tag and arguments, so one activity can tell several alerts apart.
 */
package com.brisaro.mesic2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An alert kept in the fragment's arguments, so it survives recreation. A button shows only for
 * each text given. Clicks and cancels reach the activity when it implements Callbacks.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public interface Callbacks {
		public void onDialogClicked(String tag, Bundle args, int which, boolean isChecked);

		public void onDialogCancelled(String tag, Bundle args);
	}

	/**
	 * Keys into the arguments Bundle, shared by Builder and onCreateDialog.
	 */
	private static final String ICON = "icon";
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String POSITIVE = "positive";
	private static final String NEUTRAL = "neutral";
	private static final String NEGATIVE = "negative";

	public static class Builder {
		private Bundle mArgs = new Bundle();

		public void setIcon(int icon) {
			mArgs.putInt(ICON, icon);
		}

		public void setTitle(String title) {
			mArgs.putString(TITLE, title);
		}

		public void setMessage(String message) {
			mArgs.putString(MESSAGE, message);
		}

		public void setPositiveText(String text) {
			mArgs.putString(POSITIVE, text);
		}

		public void setNeutralText(String text) {
			mArgs.putString(NEUTRAL, text);
		}

		public void setNegativeText(String text) {
			mArgs.putString(NEGATIVE, text);
		}

		public AlertDialogFragment create() {
			AlertDialogFragment fragment = new AlertDialogFragment();
			fragment.setArguments(mArgs);
			return fragment;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// getInt gives 0 when no icon was set.
		builder.setIcon(args.getInt(ICON));
		builder.setTitle(args.getString(TITLE));
		builder.setMessage(args.getString(MESSAGE));
		// containsKey means a button appears only when its setter was called.
		if (args.containsKey(POSITIVE)) {
			builder.setPositiveButton(args.getString(POSITIVE), this);
		}
		if (args.containsKey(NEUTRAL)) {
			builder.setNeutralButton(args.getString(NEUTRAL), this);
		}
		if (args.containsKey(NEGATIVE)) {
			builder.setNegativeButton(args.getString(NEGATIVE), this);
		}
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the DialogInterface button constant that was pressed; isChecked is always false
		// from this class.
		if (getActivity() instanceof Callbacks) {
			((Callbacks) getActivity()).onDialogClicked(getTag(), getArguments(), which, false);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or touching outside reports here; a button click dismisses without coming through
		// this method.
		super.onCancel(dialog);
		if (getActivity() instanceof Callbacks) {
			((Callbacks) getActivity()).onDialogCancelled(getTag(), getArguments());
		}
	}
}
