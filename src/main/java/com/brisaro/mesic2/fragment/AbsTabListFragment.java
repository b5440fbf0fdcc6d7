/*
 * Base class for the tabbed list screens: it builds a list with an optional header, a loading
 * overlay and an image fetcher, and subclasses supply the adapter, header and click handling.
 * onCreate asks the subclass for its adapter before onCreateView attaches it to the list, so
 * getAdapter must not depend on views. Opening a player goes through startPlayingActivity. When
 * the host is MainActivity, it adds the tab name to the intent. It then reports the search word
 * through an API task whose success callbacks do nothing.
 */
package com.brisaro.mesic2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.activity.BaseActivity;
import com.brisaro.mesic2.activity.MainActivity;
import com.brisaro.mesic2.api.ApiTask;
import com.brisaro.mesic2.pref.User;
import com.brisaro.mesic2.utils.ImageCache;
import com.brisaro.mesic2.utils.ImageFetcher;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONObject;

public abstract class AbsTabListFragment extends Fragment 
								   implements AdapterView.OnItemClickListener {
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	protected BaseAdapter mAdapter;
	protected ImageFetcher mImageFetcher;
	protected View mLoadingLayout;
	
	abstract public BaseAdapter getAdapter();
	abstract public View getHeader(LayoutInflater inflater);
	
	/**
	 * Tracking and the tab_name extra are added only when the host is MainActivity. The word is
	 * sent only when it is non-empty, so a null word, as the ranking screen passes, starts the
	 * activity without a search report.
	 */
	void startPlayingActivity(Intent intent, String seachWord) {
		if (MainActivity.class.isInstance(getActivity())) {
			String tabName = ((MainActivity)getActivity()).getTabName();
			EasyTracker.getTracker().trackEvent("START_ACTIVITY", "PLAYING_ACTIVITY", tabName, 1L);
			Log.i("track", "START_ACTIITY/PLAYING_ACTIVITY/" + tabName + "/1");
			intent.putExtra("tab_name", tabName);
		}
		
		startActivity(intent);
		
		if (!TextUtils.isEmpty(seachWord)) {
			sendSearchData(seachWord);
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created here, before onCreateView, so the ListView can be given the adapter and the
		// subclass setters can notify it.
		mAdapter = getAdapter();
		
		//イメージの準備
		final int imageWidth = getResources().getDimensionPixelSize(R.dimen.image_artist_list_width);
		final int imageHeight = getResources().getDimensionPixelSize(R.dimen.image_artist_list_height);
		
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f); // Set memory cache to 25% of app memory
        

        mImageFetcher = new ImageFetcher(getActivity(), imageWidth, imageHeight);
        mImageFetcher.setLoadingImage(R.drawable.bg_thumbnail);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View layout = inflater.inflate(R.layout.fragment_artist_list, container, false);
		// startLoading and finishLoading use this view, so they work only after onCreateView has
		// run.
		mLoadingLayout = layout.findViewById(R.id.loading_layout);
		ListView listView = (ListView) layout.findViewById(R.id.list_view);
		View header = getHeader(inflater);
		// A header shifts list positions by one. Click handlers that read the row's keyed tag
		// instead of the position are unaffected.
		if (header != null) {
			listView.addHeaderView(header);
		}
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		return layout;
	}
	
	protected void startLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
	}
	
	protected void finishLoading() {
		mLoadingLayout.setVisibility(View.GONE);
	}
	
	protected void sendSearchData(String word) {
		SetSearchTask task = new SetSearchTask(word);
		task.execute("http://api.example/api/setSearch");
	}
	
	/**
	 * Sends the word and the user's sequence number from User; a successful reply is ignored.
	 */
	private class SetSearchTask extends ApiTask {
		
		public SetSearchTask(String word) {
			User user = new User(getActivity());
			int userSeq = user.getUserSeq();
			
			this.setParameters("word", word);
			this.setIntParameters("userSeq", userSeq);
		}

		@Override
		protected void doInBackground(JSONObject data) throws Exception {
			// 何もしない
		}
		
		@Override
		protected void onPostExcecute() {
			// 何もしない
		}

		@Override
		protected void onError(String msg) {
			onConnectionError();
		}

		@Override
		protected void onConnectionError() {
			// Skips the dialog when the fragment is not resumed, as after the user has left the
			// screen.
			if (AbsTabListFragment.this.isResumed()) {
				BaseActivity activity = (BaseActivity)AbsTabListFragment.this.getActivity();
				activity.showErrorDialog("データの取得に失敗しました。");
			}
		}
	}
}
