package com.brisaro.mesic2.activity;

import com.brisaro.mesic2.database.FavoriteModel;

public class FavoritePlayingActivity extends AbsPlayingActivity {

	@Override
	protected void getPlaylist() {
		// The playlist_id extra is used as the position in the favorite lists and defaults to 0.
		int position = getIntent().getIntExtra("playlist_id", 0);
		FavoriteModel model = new FavoriteModel(this);
		this.setPlaylist(model.getFavoriteList(position));
	}
	
	@Override
	public int getType() {
		return 1;
	}
}
