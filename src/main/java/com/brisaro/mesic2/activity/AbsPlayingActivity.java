/*
 * Runs the player screen: a WebView plays the current movie while a list below shows the whole
 * playlist with thumbnails and a favorite button per row. onCreate builds every view, the image
 * fetcher and the favorite id list before it calls getPlaylist, because a subclass may call
 * setPlaylist and load right away, and both redraw rows that read that state. load is the only
 * place that changes the current movie; it moves mPosition, points the WebView at the movie's id,
 * updates the arrows and redraws the list. Adding or removing a favorite always re-reads the id
 * list from FavoriteModel, so row highlights follow what is stored.
 */
package com.brisaro.mesic2.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.database.FavoriteModel;
import com.brisaro.mesic2.dialog.SelectPlaylistDialogFragment;
import com.brisaro.mesic2.map.Movie;
import com.brisaro.mesic2.map.Playlist;
import com.brisaro.mesic2.utils.ImageCache;
import com.brisaro.mesic2.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of movies in a WebView, titled with the "word" extra. Subclasses supply the list
 * through setPlaylist. Each row's button area adds the movie to a playlist or removes it from the
 * favorites.
 */
public abstract class AbsPlayingActivity extends BaseActivity implements
		SelectPlaylistDialogFragment.Callback {

	/**
	 * Folder name for thumbnail files; ImageCacheParams places it under the app's cache directory.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * The current movie's id is appended to this to form the page the WebView loads.
	 */
	private static final String EMBED_URL = "http://www.youtube.com/embed/";
	private static final String TAG_DIALOG_SELECT_PLAYLIST = "select_playlist_dialog";

	/**
	 * Starts empty so checkButton and the adapter work before any list arrives; setPlaylist
	 * replaces it with the caller's list.
	 */
	private List<Movie> mItem = new ArrayList<Movie>();
	/**
	 * Ids of favorite movies; contains() decides both a row's selected state and whether its
	 * button removes or adds.
	 */
	private List<String> mFavoriteIdList;
	/**
	 * Null until the first load. Movie does not override equals, so the adapter matches only this
	 * very instance from mItem.
	 */
	private Movie mCurrentMovie;
	/**
	 * Index of mCurrentMovie in mItem; back and next step from it. It starts at 0, so the back
	 * arrow is hidden before any load.
	 */
	private int mPosition = 0;
	private String mWord;
	private WebView mWebView;
	private ImageView mButtonNext;
	private ImageView mButtonBack;
	private PlaylistAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private FavoriteModel mFavoriteModel;

	/**
	 * Called once, last in onCreate; implementations must end in setPlaylist, now or after a
	 * background request.
	 */
	protected abstract void getPlaylist();

	public abstract int getType();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playing);
		setAdd();

		// Thumbnails are decoded to roughly the list image size, and the memory cache gets a
		// quarter of the maximum heap instead of the default eighth.
		int width = getResources().getDimensionPixelSize(R.dimen.image_movie_list_width);
		int height = getResources().getDimensionPixelSize(R.dimen.image_movie_list_height);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f);

		mImageFetcher = new ImageFetcher(this, width, height);
		mImageFetcher.setLoadingImage(R.drawable.bg_gray);
		mImageFetcher.setImageFadeIn(false);
		// The cache is kept in a retained fragment, so a recreated activity reuses the bitmaps
		// already decoded.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		mWord = getIntent().getStringExtra("word");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mWord);

		mWebView = (WebView) findViewById(R.id.web);
		// JavaScript is turned on for the embedded player pages that load puts into this view.
		mWebView.getSettings().setJavaScriptEnabled(true);

		mAdapter = new PlaylistAdapter();
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				load(position);
			}
		});

		mButtonNext = (ImageView) findViewById(R.id.button_next);
		mButtonBack = (ImageView) findViewById(R.id.button_back);

		// This must come before getPlaylist: RankingPlayingActivity calls setPlaylist and load
		// synchronously, and the redraw reads mFavoriteIdList.
		mFavoriteModel = new FavoriteModel(this);
		mFavoriteIdList = mFavoriteModel.getFavoriteIdList(0);
		checkButton();
		getPlaylist();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	/**
	 * Replaces the list without moving mPosition or loading a movie; SearchPlayingActivity only
	 * calls this, so nothing plays until a row is tapped or an arrow used.
	 */
	protected void setPlaylist(List<Movie> item) {
		mItem = item;
		checkButton();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The View argument is ignored; load does the bounds check, so at either end nothing happens.
	 */
	public void back(View view) {
		load(mPosition - 1);
	}

	public void next(View view) {
		load(mPosition + 1);
	}

	/**
	 * Out-of-range positions change nothing.
	 */
	public void load(int position) {
		// Same as position < size; an empty list rejects every position.
		if (0 <= position && position <= mItem.size() - 1) {
			mCurrentMovie = mItem.get(position);
			mPosition = position;
			mWebView.loadUrl(EMBED_URL + mCurrentMovie.id);
			checkButton();
			// Redraw so the old current row is enabled again and the new one disabled.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void checkButton() {
		// Example: with 3 movies at position 2, next hides and back shows; with an empty list size
		// - 1 is -1, so both hide.
		mButtonNext.setVisibility(mPosition < mItem.size() - 1 ? View.VISIBLE : View.INVISIBLE);
		mButtonBack.setVisibility(mPosition > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Reached from the playlist dialog once a playlist is chosen; refreshing marks the row's
	 * button as selected.
	 */
	@Override
	public void addFavorite(int playlistId, Movie movie) {
		mFavoriteModel.add(playlistId, movie);
		refreshFavorite();
	}

	private void refreshFavorite() {
		// Reloaded from storage rather than patched locally, so the list matches what
		// FavoriteModel holds.
		mFavoriteIdList = mFavoriteModel.getFavoriteIdList(0);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A favorite is removed; any other movie goes to the playlist dialog, which proposes a
	 * playlist named after this screen's word.
	 */
	private View.OnClickListener mFavoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Movie movie = (Movie) v.getTag();
			if (mFavoriteIdList.contains(movie.id)) {
				mFavoriteModel.remove(movie.id);
				refreshFavorite();
			} else {
				// Only the name is filled in; id keeps its default of 0.
				Playlist playlist = new Playlist();
				// The dialog looks its id up by this name each time it is built.
				playlist.name = mWord;
				SelectPlaylistDialogFragment fragment = new SelectPlaylistDialogFragment();
				fragment.setMovie(movie);
				fragment.setCurrentPlaylist(playlist);
				fragment.show(getSupportFragmentManager(), TAG_DIALOG_SELECT_PLAYLIST);
			}
		}
	};

	/**
	 * Reads the activity's fields directly, so any change to mItem, mCurrentMovie or
	 * mFavoriteIdList needs notifyDataSetChanged to show.
	 */
	private class PlaylistAdapter extends BaseAdapter {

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
			// Ids are just positions, so they change whenever setPlaylist swaps the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_movie_list, null);
			}

			// The holder is built once per inflated row and the click listener attached then;
			// recycled rows reuse both.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.frame = view.findViewById(R.id.frame);
				holder.buttonArea = view.findViewById(R.id.button_area);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				holder.buttonArea.setOnClickListener(mFavoriteListener);
				view.setTag(holder);
			}

			Movie data = (Movie) getItem(position);
			// The current movie's frame is drawn disabled.
			holder.frame.setEnabled(!data.equals(mCurrentMovie));
			holder.title.setText(data.title);
			// Set on every bind because a recycled row shows another movie, and mFavoriteListener
			// reads the movie from this tag.
			holder.buttonArea.setTag(data);
			holder.buttonArea.setSelected(mFavoriteIdList.contains(data.id));
			// The fetcher remembers the latest url per ImageView, so a recycled row never receives
			// an older row's thumbnail.
			mImageFetcher.loadImage(data.imageUrl, holder.thumbnail);

			return view;
		}
	}

	private class ViewHolder {
		View frame;
		View buttonArea;
		TextView title;
		ImageView thumbnail;
	}
}
