/*
 * Plays a ranking handed over whole in the intent's "item" extra, starting at the tapped position.
 */
package com.brisaro.mesic2.activity;

import com.brisaro.mesic2.map.Movie;

import java.util.ArrayList;

public class RankingPlayingActivity extends AbsPlayingActivity {

	@Override
	protected void getPlaylist() {
		// The whole ranking comes in the "item" extra, and playing starts at the tapped position.
		ArrayList<Movie> item = getIntent().getParcelableArrayListExtra("item");
		// The list must be set before load, or the bounds check rejects every position; a missing
		// "position" starts at the first movie.
		setPlaylist(item);
		load(getIntent().getIntExtra("position", 0));
	}

	@Override
	public int getType() {
		return 3;
	}
}
