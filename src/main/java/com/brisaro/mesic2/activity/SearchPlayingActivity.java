/*
 * Fetches the movies for the screen's "word" extra from the server and hands the parsed list to
 * setPlaylist; no movie loads until the user picks one.
 */
package com.brisaro.mesic2.activity;

import com.brisaro.mesic2.api.ApiTask;
import com.brisaro.mesic2.map.Movie;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPlayingActivity extends AbsPlayingActivity {

	@Override
	protected void getPlaylist() {
		GetMovieListTask task = new GetMovieListTask();
		task.setParameters("word", getIntent().getStringExtra("word"));
		task.execute("http://api.example/api/getMovieList");
	}

	@Override
	public int getType() {
		return 2;
	}

	private class GetMovieListTask extends ApiTask {
		private ArrayList<Movie> mItem = new ArrayList<Movie>();

		@Override
		protected void doInBackground(JSONObject data) throws Exception {
			// Every field is required: a missing key throws, ApiTask reports a connection error,
			// and the partly filled list is never shown.
			JSONArray items = data.getJSONArray("movie");
			for (int i = 0; i < items.length(); i++) {
				JSONObject json = items.getJSONObject(i);
				Movie item = new Movie();
				item.title = json.getString("title");
				// The response's "time" value fills duration.
				item.duration = json.getInt("time");
				item.id = json.getString("movie_id");
				item.imageUrl = json.getString("thumbnail");
				mItem.add(item);
			}
		}

		@Override
		protected void onPostExcecute() {
			setPlaylist(mItem);
		}

		@Override
		protected void onError(String msg) {
			// A server status error shows the same message as a failed connection.
			onConnectionError();
		}

		@Override
		protected void onConnectionError() {
			showErrorDialog("データの取得に失敗しました。");
		}
	}
}
