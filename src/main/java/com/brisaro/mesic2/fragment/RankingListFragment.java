/*
 * Shows a movie ranking fetched from the server and opens a ranking player at the tapped movie. A
 * task parses the JSON into RankingMovie objects, gives equal counts a shared rank, and hands the
 * list to setRankingList. The adapter reads that list on each call. A click passes the whole list
 * and the tapped position, so the player receives every movie, not just one.
 */
package com.brisaro.mesic2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.activity.RankingPlayingActivity;
import com.brisaro.mesic2.api.ApiTask;
import com.brisaro.mesic2.map.Movie;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingListFragment extends AbsTabListFragment {
	/**
	 * Replaced as a whole by setRankingList; it also backs the range check in the click handler.
	 */
	private ArrayList<RankingMovie> mItem = new ArrayList<RankingMovie>();

	@Override
	public BaseAdapter getAdapter() {
		return new RankingAdapter();
	}

	protected void setRankingList(ArrayList<RankingMovie> item) {
		mItem = item;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// Rejects positions outside the list, so an empty list or a stale position opens nothing.
		if (postion >= 0 && postion <= mItem.size() - 1) {
			Intent intent = new Intent(getActivity(), RankingPlayingActivity.class);
			intent.putExtra("word", "ランキング");
			intent.putExtra("position", postion);
			// Passing the list as a parcelable ArrayList requires RankingMovie, through Movie, to
			// be Parcelable.
			intent.putParcelableArrayListExtra("item", mItem);
			
			// A null word means no search is reported to the server.
			startPlayingActivity(intent, null);
		}
	}

	@Override
	public View getHeader(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		GetRankingListTask task = new GetRankingListTask();
		startLoading();
		task.setOnFinishLoadingListener(new ApiTask.OnFinishLoadingListener() {
			@Override
			public void onFinishLoading() {
				finishLoading();
			}
		});
		task.execute("http://api.example/api/getMovieRanking");
	}

	private class GetRankingListTask extends ApiTask {
		private ArrayList<RankingMovie> mItem = new ArrayList<RankingMovie>();
		// -1 matches no count, so the first row always takes rank 1.
		private int prevFavorite = -1;
		/**
		 * Rank given to the latest new count, reused by following rows with the same count.
		 */
		private int ranking = 0;

		@Override
		protected void doInBackground(JSONObject data) throws Exception {
			JSONArray items = data.getJSONArray("ranking");
			int length = items.length();
			
			for (int i = 0; i < length; i++) {
				JSONObject json = items.getJSONObject(i);
				RankingMovie item = new RankingMovie();
				item.title = json.getString("title");
				item.duration = json.getInt("time");
				item.id = json.getString("movie_id");
				item.imageUrl = json.getString("thumbnail");
				item.favorite = json.getInt("count");
				
				// Only adjacent rows are compared. Equal counts share the rank of the first row
				// with that count, and the next new count takes its own row number; counts 10, 10,
				// 8 give ranks 1, 1, 3.
				if (item.favorite != prevFavorite) {
					item.ranking = i + 1; 
					prevFavorite = item.favorite;
					ranking = item.ranking;
				} else {
					item.ranking = ranking;
				}

				mItem.add(item);
			}
		}

		@Override
		protected void onPostExcecute() {
			setRankingList(mItem);
		}

		@Override
		protected void onError(String msg) {
			onConnectionError();
		}

		@Override
		protected void onConnectionError() {
			if (RankingListFragment.this.isResumed()) {
				Toast toast = Toast.makeText(RankingListFragment.this.getActivity().getApplicationContext(), 
						"データの取得に失敗しました。",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	private class RankingMovie extends Movie {
		/**
		 * Competition rank computed in the task, not read from the reply.
		 */
		public int ranking;
		public int favorite;
	}

	private class ViewHolder {
		TextView title;
		TextView favorite;
		TextView ranking;
		ImageView thumbnail;
	}

	private class RankingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItem.size();
		}

		@Override
		public Object getItem(int position) {
			return mItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_ranking_list, null);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.favorite = (TextView) convertView.findViewById(R.id.favorite);
				holder.ranking = (TextView) convertView.findViewById(R.id.ranking);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
				convertView.setTag(holder);
			}

			RankingMovie item = (RankingMovie) getItem(position);
			holder.title.setText(item.title);
			// Shows the stored rank, so tied movies display the same number, unlike the artist
			// list's row index.
			holder.ranking.setText(item.ranking + "位");
			holder.favorite.setText(item.favorite + "favs");
			mImageFetcher.loadImage(item.imageUrl, holder.thumbnail);
			// Keyed tag kept apart from the holder tag; this screen's click handler uses the
			// position instead.
			convertView.setTag(R.id.list_data, item);

			return convertView;
		}
	}
}
