/*
 * Shows the daily artist ranking fetched from the server and opens a search player for the tapped
 * artist. onActivityCreated shows the loading overlay and starts a task that parses the JSON
 * ranking into Artist objects; the finish listener hides the overlay. The parsed list is handed to
 * the base adapter in onPostExcecute.
 */
package com.brisaro.mesic2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.activity.SearchPlayingActivity;
import com.brisaro.mesic2.api.ApiTask;
import com.brisaro.mesic2.map.Artist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistListFragment extends AbsArtistListFragment {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// The artist comes from the keyed tag set in getView; a view without one is ignored.
		if (Artist.class.isInstance(view.getTag(R.id.list_data))) {
			Artist artist = (Artist) view.getTag(R.id.list_data);
			
			Intent intent = new Intent(getActivity(), SearchPlayingActivity.class);
			intent.putExtra("word", artist.name);
			
			// The artist name is both the player's search word and the word reported to the
			// server.
			startPlayingActivity(intent, artist.name);
		}
	}

	@Override
	public View getHeader(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		GetArtistListTask task = new GetArtistListTask();
		startLoading();
		task.setOnFinishLoadingListener(new ApiTask.OnFinishLoadingListener() {
			@Override
			public void onFinishLoading() {
				finishLoading();
			}
		});
		task.execute("http://api.example/api/getDailyRanking");
	}
	
	private class GetArtistListTask extends ApiTask {
		
		/**
		 * Filled row by row in the server's order. A missing name or icon_image field makes
		 * getString throw out of doInBackground.
		 */
		private ArrayList<Artist> mItem = new ArrayList<Artist>();
		
		@Override
		protected void doInBackground(JSONObject data) throws Exception {
			JSONArray items = data.getJSONArray("ranking");
			int length = items.length();
			for (int i = 0; i < length; i++) {
				Artist item = new Artist();
				JSONObject json = items.getJSONObject(i);
				item.name = json.getString("name");
				item.thumbUrl = json.getString("icon_image");
				
				mItem.add(item);
			}
		}
		
		@Override
		protected void onPostExcecute() {
			setArtistList(mItem);
		}

		@Override
		protected void onError(String msg) {
			onConnectionError();
		}

		@Override
		protected void onConnectionError() {
			// Only a resumed fragment shows the toast, so a failure after leaving the screen stays
			// silent.
			if (ArtistListFragment.this.isResumed()) {
				Toast toast = Toast.makeText(ArtistListFragment.this.getActivity().getApplicationContext(), 
						"データの取得に失敗しました。",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
}
