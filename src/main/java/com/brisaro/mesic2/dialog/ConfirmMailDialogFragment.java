/*
 * Shows an entered email address and asks the user to confirm it. Yes passes the address to a
 * Callback, taken from the target fragment if it implements Callback, else from the activity, else
 * a no-op. No or Back closes this dialog and opens a new EditMailDialogFragment. The dialog is an
 * AlertDialog subclass that onCreateDialog builds from mMail.
 */
package com.brisaro.mesic2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.brisaro.mesic2.R;

public class ConfirmMailDialogFragment extends DialogFragment {

    public interface Callback {
        void setRewardExchange(String mail);
    }

    /**
     * Tag used when the edit dialog is shown from here.
     */
    public static final String TAG_EDIT_MAIL_DIALOG = "edit_mail_dialog";

    /**
     * Set through setMail before show, and kept in the saved state.
     */
    private String mMail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the address before onCreateDialog runs, so a recreated dialog shows it.
            mMail = savedInstanceState.getString("mail");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mail", mMail);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new OptionDialog(getActivity());

    }

    public void setMail(String mail) {
        mMail = mail;
    }

    private Callback getCallback() {
        // The target fragment is checked before the activity, so a fragment set as target wins
        // even when the activity also implements Callback.
        if (getTargetFragment() != null && (getTargetFragment() instanceof Callback)) {
            return (Callback) getTargetFragment();
        } else if ((getActivity() instanceof Callback)) {
            return (Callback) getActivity();
        } else {
            return new Callback() {  // not implemented
                @Override
                public void setRewardExchange(String mail) {
                }
            };
        }
    }

    public class OptionDialog extends AlertDialog {

        private View view;

        /**
         * Both constructors build the views at once, so mMail must already hold the address when
         * the dialog is created.
         */
        protected OptionDialog(Context context) {
            super(context);
            setViews();
        }

        protected OptionDialog(Context context, int theme) {
            super(context, theme);
            setViews();
        }

        private void setViews() {
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_mail, null);
            TextView textMail = (TextView) view.findViewById(R.id.email);
            // The address is copied into the text view once; a later setMail does not change the
            // shown text.
            textMail.setText(mMail);

            setView(view);
            setIcon(android.R.drawable.ic_dialog_info);
            setTitle("メールアドレス");

            setButton(BUTTON_POSITIVE, "はい", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getCallback().setRewardExchange(mMail);
                    // onDismiss here is the fragment's own method, called with the fragment's
                    // dialog, so the fragment is removed together with its dialog.
                    onDismiss(getDialog());
                }
            });

            setButton(BUTTON_NEGATIVE, "いいえ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new EditMailDialogFragment is shown, so the address can be typed once more.
                    new EditMailDialogFragment().show(getFragmentManager(), TAG_EDIT_MAIL_DIALOG);
                    onDismiss(getDialog());
                }
            });
        }

        /**
         * Back does the same as No, but dismisses first and then shows the edit dialog.
         */
        @Override
        public void onBackPressed() {
            onDismiss(getDialog());
            new EditMailDialogFragment().show(getFragmentManager(), TAG_EDIT_MAIL_DIALOG);
        }

    }
}
