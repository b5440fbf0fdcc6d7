/*
 * Takes a search word, reports it to the server, and then opens either a search player or a
 * hidden-movie screen depending on the reply. search trims the input, rejects blanks with a
 * dialog, shows the host's loading overlay and runs a task. The task collects any movies in the
 * reply, and onPostExcecute picks the screen by whether it found any. Both screens receive the
 * word and then clear the editor. The host is cast to MainActivity and BaseActivity, so these
 * casts fail under any other host.
 */
package com.brisaro.mesic2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.activity.BaseActivity;
import com.brisaro.mesic2.activity.HiddenActivity;
import com.brisaro.mesic2.activity.MainActivity;
import com.brisaro.mesic2.activity.SearchPlayingActivity;
import com.brisaro.mesic2.api.ApiTask;
import com.brisaro.mesic2.map.HiddenMovie;
import com.brisaro.mesic2.pref.User;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
	private EditText mEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View layout = inflater.inflate(R.layout.fragment_search, container,
				false);
		mEditor = (EditText) layout.findViewById(R.id.editor);
		mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
			}
		});
		mEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action starts a search, but returning true consumes every editor
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(mEditor.getText().toString());
				}

				return true;
			}
		});

		View button = layout.findViewById(R.id.button_search);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search(mEditor.getText().toString());
			}
		});

		return layout;
	}

	public void search(String input) {
		// Trimming first means input of only spaces counts as empty and shows the dialog.
		String word = input.trim();
		if (TextUtils.isEmpty(word)) {
			((BaseActivity) getActivity()).showErrorDialog("検索ワードを記入して下さい。");
		} else {
			SetSearchTask task = new SetSearchTask(word);

			((MainActivity) getActivity()).startLoading();
			task.setOnFinishLoadingListener(new ApiTask.OnFinishLoadingListener() {
				@Override
				public void onFinishLoading() {
					// The fragment has no activity once the user has left or rotated the screen.
					if (getActivity() != null) {
						((MainActivity) getActivity()).finishLoading();
					}
				}
			});
			task.execute("http://api.example/api/setSearch");
		}
	}

	/**
	 * Unlike the base class's method, this always tags the event and intent with the fixed search
	 * tab name and sends no further search report; SetSearchTask has already sent the word.
	 */
	private void startPlayingActivity(String word) {
		EasyTracker.getTracker().trackEvent("START_ACTIVITY", "PLAYING_ACTIVITY",
				"search", 1L);
		Log.i("track", "START_ACTIITY/PLAYING_ACTIVITY/" + "search" + "/1");

		Intent intent = new Intent(getActivity(), SearchPlayingActivity.class);
		intent.putExtra("word", word);
		intent.putExtra("tab_name", "search");
		startActivity(intent);

		// Clearing the editor after opening the player leaves the field empty when the user
		// returns.
		mEditor.setText("");
	}

	private void startHiddenActivity(String word, HiddenMovie[] items) {
		Intent intent = new Intent(getActivity(), HiddenActivity.class);
		intent.putExtra("word", word);
		intent.putExtra("item", items);
		startActivity(intent);

		mEditor.setText("");
	}

	private class SetSearchTask extends ApiTask {
		/**
		 * Stays null when the reply has no movie array or an empty one, which onPostExcecute
		 * treats as a reason to open the search player.
		 */
		private HiddenMovie[] mItem;
		private String mWord;

		public SetSearchTask(String word) {
			mWord = word;

			User user = new User(getActivity());
			int userSeq = user.getUserSeq();

			this.setParameters("word", word);
			this.setIntParameters("userSeq", userSeq);
		}

		@Override
		protected void doInBackground(JSONObject data) throws Exception {
			// optJSONArray returns null instead of throwing when the key is absent, so a reply
			// without movies still goes through.
			JSONArray items = data.optJSONArray("movie");

			if (items != null && items.length() != 0) {
				int length = items.length();
				// A movie array with two entries fills a two-element array; an empty array leaves
				// mItem null.
				mItem = new HiddenMovie[length];

				for (int i = 0; i < length; i++) {
					JSONObject json = items.getJSONObject(i);

					HiddenMovie item = new HiddenMovie();
					item.title = json.getString("title");
					item.path = json.getString("link");
					item.thumbUrl = json.getString("thumbnail");

					mItem[i] = item;
				}
			}
		}

		@Override
		protected void onPostExcecute() {
			// The target screen is chosen only after the response: no movies opens the search
			// player, any movies open HiddenActivity. A screen left meanwhile opens neither.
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
		protected void onError(String msg) {
			onConnectionError();
		}

		@Override
		protected void onConnectionError() {
			// The error dialog appears only while the fragment is resumed, so a failure after
			// leaving the screen shows nothing.
			if (SearchFragment.this.isResumed()) {
				BaseActivity activity = (BaseActivity) SearchFragment.this
						.getActivity();
				activity.showErrorDialog("データの取得に失敗しました。");
			}
		}
	}
}
