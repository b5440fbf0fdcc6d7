/*
 * Asks the user to type an email address and checks it against a regular expression before passing
 * it on. On OK a valid address opens a ConfirmMailDialogFragment that carries it, and this
 * fragment is dismissed. An invalid one only shows a centered toast.
 */
package com.brisaro.mesic2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brisaro.mesic2.R;

public class EditMailDialogFragment extends DialogFragment {

    public static final String TAG_CONFIRM_MAIL_DIALOG = "confirm_mail_dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new OptionDialog(getActivity());
    }

    /**
     * String.matches needs the whole input to fit the pattern, so leading or trailing spaces make
     * the address invalid, and an empty entry fails because the pattern needs an @.
     */
    private boolean isValid(String email) {
        return email.matches("^(?:[a-zA-Z0-9_!#\\$\\%&'*+/=?\\^`{}~|\\-]+(?:\\.[a-zA-Z0-9_!#\\$\\%&'*+/=?\\^`{}~|\\-]+)*|\"(?:\\\\[^\\r\\n]|[^\\\\\"])*\")\\@(?:[a-zA-Z0-9_!#\\$\\%&'*+/=?\\^`{}~|\\-]+(?:\\.[a-zA-Z0-9_!#\\$\\%&'*+/=?\\^`{}~|\\-]+)*|\\[(?:\\\\\\S|[\\x21-\\x5a\\x5e-\\x7e])*\\])");
    }

    public class OptionDialog extends AlertDialog {

        private View view;
        private EditText editor;

        protected OptionDialog(Context context) {
            super(context);
            setViews();
        }

        protected OptionDialog(Context context, int theme) {
            super(context, theme);
            setViews();
        }

        private void setViews() {
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_mail, null);
            // Looked up once here; OK reads the text from it at the time of the click.
            editor = (EditText) view.findViewById(R.id.editor);

            setView(view);
            setIcon(android.R.drawable.ic_dialog_info);
            setTitle("メールアドレス");

            setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is checked as typed, with no trimming.
                    String email = editor.getText().toString();

                    if (isValid(email)) {
                        ConfirmMailDialogFragment fragment = new ConfirmMailDialogFragment();
                        fragment.setMail(email);
                        fragment.show(getFragmentManager(), TAG_CONFIRM_MAIL_DIALOG);
                        // This fragment is removed with its dialog, so it is not the confirm
                        // dialog's target: a removed target fails the saving of the state.
                        onDismiss(getDialog());
                    } else {
                        // An invalid address only raises this toast; no confirm dialog is created.
                        Toast toast = Toast.makeText(getActivity(), "不正なアドレスです", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }
    }
}
