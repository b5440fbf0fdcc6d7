/*
 * Shows a fixed reward layout whose only control is an OK image that closes the dialog. The view
 * is inflated once when the dialog is built, and the click handler is attached in show(), after
 * the dialog is displayed.
 */
package com.brisaro.mesic2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.brisaro.mesic2.R;

public class RewardDailyDialogFragment extends DialogFragment {
	
	public class OptionDialog extends AlertDialog {
		
		private View view;

		protected OptionDialog(Context context) {
			super(context);
			setViews();
		}

		protected OptionDialog(Context context, int theme) {
			super(context, theme);
			setViews();
		}
		
		private void setViews() {
			view = getActivity().getLayoutInflater().inflate(R.layout.dialog_reward_daily, null);
			setView(view, 0, 0, 0, 0);
		}
		
		@Override
		public void show() {
			super.show();
	         ImageView buttonOk = (ImageView) view.findViewById(R.id.ok);
	         buttonOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getDialog() is the fragment's method, so it returns this same OptionDialog,
					// which onCreateDialog handed to the fragment.
					RewardDailyDialogFragment.this.onDismiss(getDialog());
				}
			});
			
		}
		
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new OptionDialog(getActivity());
    }
}
