/*
 * Shows a dialog where the user names a new playlist, with a live character count, and on OK
 * stores the name through PlaylistModel unless it is blank or already taken. OptionDialog inflates
 * its layout when it is built but only finds the editor, counter and OK button in show(), once the
 * dialog is on screen; it then hooks the fragment's shared watcher and listener to them. Closing
 * goes through onDismiss, which also pops the back stack. When this dialog is opened from
 * SelectPlaylistDialogFragment's footer row, that pop brings the selection dialog back.
 */
package com.brisaro.mesic2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.database.PlaylistModel;

public class MakePlaylistDialogFragment extends DialogFragment {

	public static final String TAG = "SelectPlaylistDialogFragment";

	/**
	 * Used only as the denominator of the counter text; for example, 3 typed characters show
	 * "3/10".
	 */
	private int MAX_TEXT_SIZE = 10;
	private EditText mEditor;
	private TextView mCounter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new OptionDialog(getActivity());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing clears getDialog(), so neither the dismiss listener's repeat call nor the
		// dismissal by a destroyed view pops the back stack again.
		if (getDialog() != null) {
			super.onDismiss(dialog);
			// Reverses the transaction that added this fragment. For the footer route from
			// SelectPlaylistDialogFragment, this re-adds that dialog, which then rebuilds its
			// list.
			getFragmentManager().popBackStack();
		}
	}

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
			view = getActivity().getLayoutInflater().inflate(R.layout.dialog_make_playlist, null);
			setView(view, 0, 0, 0, 0);
		}

		@Override
		public void show() {
			super.show();
			// mEditor and mCounter stay null until the first show(). checkText guards mCounter for
			// that reason, while the click listener depends on show() having run.
			mEditor = (EditText) view.findViewById(R.id.editor);
			mCounter = (TextView) view.findViewById(R.id.counter);

			ImageView buttonOk = (ImageView) view.findViewById(R.id.ok);

			mEditor.addTextChangedListener(watcher);
			buttonOk.setOnClickListener(listener);

			// Fills the counter for the starting text, because the watcher only fires on later
			// edits; an empty field shows "0/10".
			checkText(mEditor.getText().toString());
		}

	}

	private void checkText(String text) {
		int size = text.length();

		if (mCounter != null) {
			mCounter.setText(size + "/" + MAX_TEXT_SIZE);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Trimmed first, so a name made only of spaces counts as empty.
			String playlistName = mEditor.getText().toString().trim();

            //プレイリストが既に存在しているかどうか
			if (TextUtils.isEmpty(playlistName)) {
				Toast.makeText(getActivity().getApplicationContext(), "プレイリストの名前を記入して下さい", Toast.LENGTH_SHORT).show();
			}else {
                PlaylistModel playlistModel = new PlaylistModel(getActivity());
                // A non-zero id means a playlist with this exact trimmed name already exists; 0 is
                // read as not found.
                if (playlistModel.getId(playlistName) != 0){
                    Toast.makeText(getActivity().getApplicationContext(), "そのプレイリストはすでにあります。名前を変更して下さい", Toast.LENGTH_SHORT).show();
                }else {
                    //問題なければプレイリスト作成
                    playlistModel.add(playlistName);
                    // Goes through this fragment's onDismiss so the back stack is popped as well
                    // as the dialog being dismissed.
                    onDismiss(getDialog());
                }
			}
        }

	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only afterTextChanged does any work; it recounts the whole text on every edit.
			checkText(s.toString());
		}
	};

}
