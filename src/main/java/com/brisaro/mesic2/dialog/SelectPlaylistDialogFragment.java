/*
 * Lets the user pick the playlist a movie should be added to. The current playlist is listed
 * first, every other stored playlist follows, and a footer row swaps this dialog for
 * MakePlaylistDialogFragment. mCurPlaylist is the first row and mPlaylist the selection;
 * setCurrentPlaylist sets both before the dialog is shown, and they are rebuilt from the saved
 * name and movie after recreation. OK closes the dialog, creates the selected playlist if its id
 * is still 0, and passes the id and movie to a Callback found on the target fragment or activity.
 * The list is reloaded from PlaylistModel whenever the dialog is built, so a playlist made in the
 * footer dialog appears when this one returns.
 */
package com.brisaro.mesic2.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.database.PlaylistModel;
import com.brisaro.mesic2.map.Movie;
import com.brisaro.mesic2.map.Playlist;

import java.util.ArrayList;
import java.util.List;

public class SelectPlaylistDialogFragment extends DialogFragment {

	private static final String TAG = "SelectPlaylistDialogFragment";
	public interface Callback {

		public void addFavorite(int playlistId, Movie movie);
	}

	private Movie mMovie;
	/**
	 * The row the user has picked. It starts equal to mCurPlaylist, and OK adds the movie to it.
	 */
	private Playlist mPlaylist;
	/**
	 * Always the first row; its name is what survives recreation.
	 */
	private Playlist mCurPlaylist;
	private PlaylistSelectorAdapter mAdapter;

	private List<Playlist> mItem = new ArrayList<Playlist>();

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes first, so even the early return below leaves the dialog dismissed.
			onDismiss(getDialog());
			if (mMovie == null || mPlaylist == null) {
				return;
			}

			// Id 0 marks a playlist not stored yet, which happens when getId found no match for
			// the current name. It is created now, and the new id is written back so the callback
			// receives a real one.
			if (mPlaylist.id == 0) {
				PlaylistModel playlistModel = new PlaylistModel(getActivity());
				int playlistId = playlistModel.add(mPlaylist.name);
				mPlaylist.id = playlistId;
			}
			getCallback().addFavorite(mPlaylist.id, mMovie);
		}
	};

	/**
	 * Same lookup order as the other callbacks: target fragment, then activity, then a no-op.
	 */
	private Callback getCallback() {
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null && targetFragment instanceof Callback) {
			return (Callback) targetFragment;
		}
		Activity activity = getActivity();
		if (activity instanceof Callback) {
			return (Callback) activity;
		}
		return new Callback() {

			@Override
			public void addFavorite(int playlistId, Movie movie) {

			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setMovie and setCurrentPlaylist are not called again when the system recreates this dialog.
		if (savedInstanceState != null) {
			// Only the movie and the current playlist's name are saved. The id is looked up again
			// in setViews, and any other selection falls back to the current playlist.
			mMovie = savedInstanceState.getParcelable("movie");
			Playlist playlist = new Playlist();
			playlist.name = savedInstanceState.getString("word");
			setCurrentPlaylist(playlist);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("movie", mMovie);
		// Requires mCurPlaylist to be non-null, which setCurrentPlaylist or the restore in
		// onCreate provide.
		outState.putString("word", mCurPlaylist.name);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new OptionDialog(getActivity());
	}

	public class OptionDialog extends AlertDialog {

		private View view;

		protected OptionDialog(Context context) {
			super(context);
			setViews();
		}

		protected OptionDialog(Context context, int theme) {
			super(context, theme);
			setViews();
		}

		private void setViews() {
			// A fresh list on every build, so rebuilding the dialog does not duplicate rows.
			mItem = new ArrayList<Playlist>();
			// The word's playlist may have been made meanwhile in MakePlaylistDialogFragment.
			mCurPlaylist.id = new PlaylistModel(getActivity()).getId(mCurPlaylist.name);
			mItem.add(mCurPlaylist);
			// The other playlists follow, excluding the current name so it is not listed twice.
			mItem.addAll(new PlaylistModel(getActivity()).getPlaylistWithoutName(mCurPlaylist.name));
			view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_playlist, null);
			setView(view, 0, 0, 0, 0);
		}

		@Override
		public void show() {
			super.show();

			ImageView buttonOk = (ImageView) view.findViewById(R.id.ok);
			buttonOk.setOnClickListener(listener);

			View footer = getLayoutInflater().inflate(R.layout.footer_playlist, null);

			ListView listView = (ListView) view.findViewById(R.id.list_View);
			mAdapter = new PlaylistSelectorAdapter();
			// The guard keeps a second footer off the ListView if show() runs again on the same
			// view.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footer);
			}
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.i(TAG, String.valueOf(position));
					// The footer's position equals mItem.size(), one past the last playlist. With
					// 3 playlists, positions 0 to 2 select a row and 3 opens the make dialog.
					if (position < 0 || position > mItem.size() - 1) {
						// The footer row opens the dialog for creating a new playlist
						FragmentManager fm = getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();

						// Removing this dialog and adding the maker in one back-stack transaction
						// lets MakePlaylistDialogFragment's popBackStack restore this dialog.
						ft.remove(SelectPlaylistDialogFragment.this);
						ft.add(new MakePlaylistDialogFragment(), MakePlaylistDialogFragment.TAG);
						ft.addToBackStack(null);
						ft.commit();

					} else {
						mPlaylist = mItem.get(position);
						// Redraws so the chosen row's frame becomes disabled, which is how the
						// selection is marked.
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}

	}

	private class PlaylistSelectorAdapter extends BaseAdapter {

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
			// The position doubles as the id, since rows have no stored key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup view) {
			View retView = convertView;
			if (retView == null) {
				retView = getActivity().getLayoutInflater().inflate(R.layout.item_playlist, null);
			}

			ViewHolder holder = (ViewHolder) retView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.frame = retView.findViewById(R.id.frame);
				holder.name = (TextView) retView.findViewById(R.id.name);
				retView.setTag(holder);
			}

			Playlist item = (Playlist) getItem(position);
			if (mPlaylist != null) {
				Log.i(TAG, item.hashCode() + "/" + mPlaylist.hashCode());
			}

			holder.name.setText(item.name);
			// Playlist.equals picks out the selected row. mPlaylist always comes from mItem or is
			// mCurPlaylist, the first row.
			holder.frame.setEnabled(!item.equals(mPlaylist));

			return retView;
		}
	}

	private class ViewHolder {

		public View frame;
		public TextView name;
	}

	public void setMovie(Movie movie) {
		this.mMovie = movie;
	}

	/**
	 * Also sets the starting selection, so pressing OK without touching the list adds to this
	 * playlist. Must be called before the dialog is built, because setViews reads mCurPlaylist.
	 */
	public void setCurrentPlaylist(Playlist playlist) {
		this.mCurPlaylist = playlist;
		mPlaylist = playlist;
	}
}
