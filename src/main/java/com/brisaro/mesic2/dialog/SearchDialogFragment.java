/*
 * Shows a search box dialog. A keyword entered through the keyboard's search action or the search
 * button is sent to a server API, together with the user's sequence number. While the request
 * runs, the hosting MainActivity shows its loading state, and the finish listener clears it. If
 * the response lists movies, HiddenActivity opens with them; otherwise SearchPlayingActivity opens
 * with the keyword, and in both cases the dialog then closes. A message for an empty keyword or a
 * failed connection appears in a text view inside the dialog.
 */
package com.brisaro.mesic2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.activity.HiddenActivity;
import com.brisaro.mesic2.activity.MainActivity;
import com.brisaro.mesic2.activity.SearchPlayingActivity;
import com.brisaro.mesic2.api.ApiTask;
import com.brisaro.mesic2.map.HiddenMovie;
import com.brisaro.mesic2.pref.User;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDialogFragment extends DialogFragment {

	public static final String TAG_CONFIRM_MAIL_DIALOG = "confirm_mail_dialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new OptionDialog(getActivity());
	}

	public class OptionDialog extends AlertDialog {

		private View view;
		private EditText editor;
		private TextView textMessage;

		protected OptionDialog(Context context) {
			super(context);
			setViews();
		}

		protected OptionDialog(Context context, int theme) {
			super(context, theme);
			setViews();
		}

		private void setViews() {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_search, null);
			editor = (EditText) view.findViewById(R.id.editor);
			textMessage = (TextView) view.findViewById(R.id.message);
			setView(view);
			setTitle("検索ボックス");

			editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						search();
					}
					// Only IME_ACTION_SEARCH starts a search, but true is returned for every
					// action, so the editor takes no default step for any of them.
					return true;
				}
			});

			ImageView buttonSearch = (ImageView) view
					.findViewById(R.id.button_search);
			buttonSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					search();
				}
			});

		}

		private void search() {
			String keyword = editor.getText().toString().trim();
			// The keyword is trimmed, so input made only of whitespace shows the message instead
			// of calling the API.
			if (TextUtils.isEmpty(keyword)) {
				showMessage("検索ワードを記入して下さい。");

			} else {
				SetSearchTask task = new SetSearchTask(keyword);
				((MainActivity) getActivity()).startLoading();
				task.setOnFinishLoadingListener(new ApiTask.OnFinishLoadingListener() {
					@Override
					public void onFinishLoading() {
						// The fragment has no activity once the user has left the screen.
						if (getActivity() != null) {
							((MainActivity) getActivity()).finishLoading();
						}
					}
				});

				// The word and userSeq parameters were already set in the SetSearchTask
				// constructor; only the endpoint is passed here.
				task.execute(SetSearchTask.API_URL);
			}
		}

		private void showMessage(String message) {
			textMessage.setText(message);
			textMessage.setVisibility(View.VISIBLE);
		}

		private class SetSearchTask extends ApiTask {

			public static final String API_URL = "http://service.example/api/setSearch";
			private HiddenMovie[] mItem;
			private String mWord;

			/**
			 * The word is kept in mWord for choosing the follow-up screen, and the user's sequence
			 * number is read once, at construction.
			 */
			public SetSearchTask(String word) {
				mWord = word;
				User user = new User(getActivity());

				int userSeq = user.getUserSeq();
				setParameters("word", word);
				setIntParameters("userSeq", userSeq);
			}

			@Override
			protected void doInBackground(JSONObject response) throws Exception {

				// A missing or empty movie array leaves mItem null. onPostExcecute reads that as
				// no hidden matches and opens the playing screen instead.
				JSONArray array = response.optJSONArray("movie");
				if (array == null || array.length() == 0) {
					return;
				}
				int length = array.length();
				// Each entry must have title, link and thumbnail, and link becomes path.
				// JSONObject.getString throws when any of them is absent, and that exception
				// leaves this method.
				mItem = new HiddenMovie[length];

				for (int i = 0; i < length; ++i) {
					JSONObject obj = array.getJSONObject(i);

					HiddenMovie item = new HiddenMovie();
					item.title = obj.getString("title");
					item.path = obj.getString("link");
					item.thumbUrl = obj.getString("thumbnail");
					mItem[i] = item;
				}
			}

			@Override
			protected void onError(String message) {
			}

			@Override
			protected void onPostExcecute() {
				// The user may have left the screen before the response arrived, and both start
				// methods need the activity.
				if (getActivity() == null) {
					return;
				}
				if (mItem == null) {
					startPlayingActivity(mWord);
				} else {
					startHiddenActivity(mWord, mItem);
				}

			}

			@Override
			protected void onConnectionError() {
				// The connection message is shown only while the fragment is resumed.
				if (isResumed()) {
					showMessage("接続に失敗しました。");
				}
			}

		}

		private void startPlayingActivity(String keyword) {
            String tabName = "search";
            // Records a START_ACTIVITY event with label "search" and value 1 in Google Analytics
            // before the launch.
            EasyTracker.getTracker().trackEvent("START_ACTIVITY", "PLAYING_ACTIVITY", tabName, 1L);
            Log.i ("track", "START_ACTIITY/PLAYING_ACTIVITY/"+ tabName +"/1");

			Intent intent = new Intent(getActivity(),
					SearchPlayingActivity.class);
			intent.putExtra("word", keyword);
            intent.putExtra("tab_name", tabName);

            startActivity(intent);
			// Closing comes after startActivity, so the new screen is already requested when the
			// dialog goes away.
			onDismiss(getDialog());
		}

		private void startHiddenActivity(String keyword, HiddenMovie[] item) {
			Intent intent = new Intent(getActivity(), HiddenActivity.class);
			intent.putExtra("word", keyword);
			intent.putExtra("item", item);
			startActivity(intent);
			editor.setText("");
			onDismiss(getDialog());
		}
	}

}
