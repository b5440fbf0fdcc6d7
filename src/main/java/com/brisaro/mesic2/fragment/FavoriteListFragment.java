/*
 * Lists the user's favourite playlists from the local database under a fixed header entry, and
 * opens a favourites player for the tapped one. The list and the header's data are rebuilt in
 * onStart, so they reflect changes made on other screens each time the fragment starts.
 */
package com.brisaro.mesic2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.activity.BaseActivity;
import com.brisaro.mesic2.activity.FavoritePlayingActivity;
import com.brisaro.mesic2.database.FavoriteModel;
import com.brisaro.mesic2.database.FavoritePlaylistModel;
import com.brisaro.mesic2.map.FavoriteArtist;

public class FavoriteListFragment extends AbsArtistListFragment {
	private FavoritePlaylistModel mFavoritePlaylistModel;
	private View mHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFavoritePlaylistModel = new FavoritePlaylistModel(getActivity());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// getHeader runs during onCreateView, before onStart, so mHeader is already set here and
		// the header's tag is refreshed.
		resetArtistList();
		setAllFavoriteData();
		setArtistList(mFavoritePlaylistModel.getPlaylist());
	}
	
	private void setAllFavoriteData() {
		if (mHeader != null) {
			FavoriteArtist allFavoriteData = new FavoriteArtist();
			allFavoriteData.name = "すべての曲";
			allFavoriteData.playlistId = 0;
			allFavoriteData.thumbUrl = "";
			
			FavoriteModel favoriteModel = new FavoriteModel(getActivity());
			// Recomputed on each start so a header click reflects whether any favourite exists
			// now.
			allFavoriteData.isEmpty = favoriteModel.isEmpty();

			mHeader.setTag(R.id.list_data, allFavoriteData);
		}
	}
	
	@Override
	public View getHeader(LayoutInflater inflater) {
		mHeader = inflater.inflate(R.layout.header_favorite_list, null);
		return mHeader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// The header carries a FavoriteArtist under the list_data key; a row opens only if its
		// tagged item is also a FavoriteArtist.
		if (FavoriteArtist.class.isInstance(view.getTag(R.id.list_data))) {	
			FavoriteArtist favoriteArtist = (FavoriteArtist) view.getTag(R.id.list_data);
			// An empty playlist shows an error dialog instead of opening a player.
			if (favoriteArtist.isEmpty) {
				((BaseActivity)getActivity()).showErrorDialog("このリストにはまだ動画が追加されていません。");
				return;
			}
			
			Intent intent = new Intent(getActivity(), FavoritePlayingActivity.class);
			intent.putExtra("playlist_id", favoriteArtist.playlistId);
			intent.putExtra("word", favoriteArtist.name);
			
			startPlayingActivity(intent, favoriteArtist.name);
		}
	}
}
