/*
 * Hosts the four tabs as fragments tagged by tab name and opens the search, mail-exchange and
 * first-launch dialogs. showTab adds a tab's fragment on first use and afterwards only shows or
 * hides it, keeping each tab's state. It also asks the server for points: the "first" kind when
 * the reward intro reports it, the "daily" kind on the AbsMainActivity status hook, and it sends
 * point exchanges with the user's mail.
 */
package com.brisaro.mesic2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.api.ApiTask;
import com.brisaro.mesic2.dialog.ConfirmMailDialogFragment;
import com.brisaro.mesic2.dialog.EditMailDialogFragment;
import com.brisaro.mesic2.dialog.IntroDialogFragment;
import com.brisaro.mesic2.dialog.RewardDailyDialogFragment;
import com.brisaro.mesic2.dialog.RewardIntroDialogFragment;
import com.brisaro.mesic2.dialog.SearchDialogFragment;
import com.brisaro.mesic2.fragment.ArtistListFragment;
import com.brisaro.mesic2.fragment.FavoriteListFragment;
import com.brisaro.mesic2.fragment.RankingListFragment;
import com.brisaro.mesic2.fragment.SearchFragment;
import com.brisaro.mesic2.pref.User;

import org.json.JSONObject;

/**
 * The launcher: four tabs, each one fragment, shown one at a time under the tab bar.
 */
public class MainActivity extends AbsMainActivity implements
		RewardIntroDialogFragment.Callback, ConfirmMailDialogFragment.Callback {

	/**
	 * Matched to TAB_CLASSES by index; each name is also its fragment's tag and the tag of its tab
	 * view, which onTabClicked reads back.
	 */
	private static final String[] TAB_NAMES = { "ranking", "artist", "favorite", "search" };
	private static final Class<?>[] TAB_CLASSES = { RankingListFragment.class,
			ArtistListFragment.class, FavoriteListFragment.class, SearchFragment.class };
	private static final String TAG_DIALOG_INTRO = "intro_dialog";
	private static final String TAG_DIALOG_REWARD_INTRO = "reward_intro_dialog";
	private static final String TAG_DIALOG_REWARD_DAILY = "reward_daily_dialog";
	private static final String TAG_DIALOG_SEARCH = "search_dialog";

	private String mTabName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always starts on the ranking tab; mTabName is not saved, so a recreated activity returns
		// to it.
		showTab(TAB_NAMES[0]);
	}

	public String getTabName() {
		return mTabName;
	}

	/**
	 * The view's tag must be one of TAB_NAMES; any other tag hides every tab and selects none.
	 */
	public void onTabClicked(View view) {
		showTab((String) view.getTag());
	}

	/**
	 * Adds a tab's fragment the first time it is shown, and only hides it afterwards, so each tab
	 * keeps its list.
	 */
	private void showTab(String name) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		View tabs = findViewById(R.id.tabs);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			Fragment fragment = fm.findFragmentByTag(TAB_NAMES[i]);
			boolean selected = TAB_NAMES[i].equals(name);
			if (selected && fragment == null) {
				// Here name equals TAB_NAMES[i], so the new fragment gets the tag that later
				// lookups use.
				ft.add(R.id.tab_content, Fragment.instantiate(this, TAB_CLASSES[i].getName()), name);
			} else if (selected) {
				ft.show(fragment);
			} else if (fragment != null) {
				ft.hide(fragment);
			}
			// Every name needs a view inside R.id.tabs carrying that tag, or this line fails.
			tabs.findViewWithTag(TAB_NAMES[i]).setSelected(selected);
		}
		// commit runs later, but mTabName changes at once, so getTabName already reports the new
		// tab.
		ft.commit();
		mTabName = name;
	}

	public void onSearchClicked(View view) {
		new SearchDialogFragment().show(getSupportFragmentManager(), TAG_DIALOG_SEARCH);
	}

	public void onExchangeClicked(View view) {
		new EditMailDialogFragment().show(getSupportFragmentManager(),
				ConfirmMailDialogFragment.TAG_EDIT_MAIL_DIALOG);
	}

	/**
	 * The intro shows over the reward intro, so the reward intro shows when the intro closes.
	 */
	@Override
	protected void onFirstLaunch() {
		new RewardIntroDialogFragment().show(getSupportFragmentManager(), TAG_DIALOG_REWARD_INTRO);
		new IntroDialogFragment().show(getSupportFragmentManager(), TAG_DIALOG_INTRO);
	}

	@Override
	public void onGetFirstPoint() {
		// Sends "first"; onPostExcecute never shows a dialog for this kind.
		new PointTask("first").execute("http://api.example/api/setPoint");
	}

	@Override
	protected void onReceiveStatusValid() {
		// Sends "daily"; the daily dialog shows only when the server reports points added.
		new PointTask("daily").execute("http://api.example/api/setPoint");
	}

	/**
	 * Asks for the first or the daily points; the daily dialog shows when points were added.
	 */
	private class PointTask extends ApiTask {
		private String mKind;
		private int mAdded;

		public PointTask(String kind) {
			mKind = kind;
			// getUserSeq gives 0 when no user sequence has been stored yet.
			setIntParameters("userSeq", new User(MainActivity.this).getUserSeq());
			setParameters("kind", kind);
		}

		@Override
		protected void doInBackground(JSONObject json) throws Exception {
			// A response without "added" throws here, which ApiTask turns into onConnectionError,
			// ignored for this task.
			mAdded = json.getInt("added");
		}

		@Override
		protected void onPostExcecute() {
			if (mKind.equals("daily") && mAdded > 0) {
				new RewardDailyDialogFragment().show(getSupportFragmentManager(),
						TAG_DIALOG_REWARD_DAILY);
			}
		}

		/**
		 * Failures of either kind are dropped silently; no dialog shows.
		 */
		@Override
		protected void onError(String statusText) {
		}

		@Override
		protected void onConnectionError() {
		}
	}

	@Override
	public void setRewardExchange(String mail) {
		ApiTask task = new ApiTask() {
			private int mPoint;

			@Override
			protected void doInBackground(JSONObject json) throws Exception {
				// The remaining balance the server reports after the exchange, shown in the toast.
				mPoint = json.getInt("point");
			}

			@Override
			protected void onPostExcecute() {
				Toast.makeText(getApplicationContext(), "交換を受け付けました。残り" + mPoint + "ポイントです。",
						Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onError(String statusText) {
				// A non-200 status and a connection or parse failure get different error messages.
				showErrorDialog("ポイントの交換に失敗しました。");
			}

			@Override
			protected void onConnectionError() {
				showErrorDialog("通信に失敗しました。");
			}
		};
		// Posts the user sequence and the entered mail together as form fields.
		task.setIntParameters("userSeq", new User(this).getUserSeq());
		task.setParameters("mail", mail);
		task.execute("http://api.example/api/setExchange");
	}
}
