package com.brisaro.mesic2.activity;

import com.brisaro.mesic2.database.FavoriteModel;

public class FavoritePlayingActivity extends AbsPlayingActivity {

	@Override
	protected void getPlaylist() {
		// The playlist_id extra defaults to 0, which lists every favorite.
		int playlistId = getIntent().getIntExtra("playlist_id", 0);
		FavoriteModel model = new FavoriteModel(this);
		this.setPlaylist(model.getFavoriteList(playlistId));
	}
	
	@Override
	public int getType() {
		return 1;
	}
}
