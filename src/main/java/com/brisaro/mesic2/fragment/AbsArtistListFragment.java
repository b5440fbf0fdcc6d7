/*
 * Shows a ranked list of artists with thumbnails for subclasses that supply the data. Subclasses
 * replace the backing list through setArtistList or resetArtistList, and each of these tells the
 * shared adapter to redraw. The adapter reads the field on every call, so it shows whichever list
 * was set last. Each row keeps its Artist in a keyed view tag, so click handlers can read it from
 * the clicked view.
 */
package com.brisaro.mesic2.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.map.Artist;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsArtistListFragment extends AbsTabListFragment 
								   	 implements AdapterView.OnItemClickListener {
	private List<? extends Artist> mItem = new ArrayList<Artist>();

	@Override
	public BaseAdapter getAdapter() {
		return new ArtistAdapter();
	}
	
	protected void resetArtistList() {
		mItem = new ArrayList<Artist>();
		mAdapter.notifyDataSetChanged();
	}
	
	protected void setArtistList(List<? extends Artist> item) {
		mItem = item;
		mAdapter.notifyDataSetChanged();
	}
	
	
	private class ViewHolder {
		TextView name;
		TextView ranking;
		ImageView thumbnail;
	}
	
	private class ArtistAdapter extends BaseAdapter {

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
						R.layout.item_artist_list, null);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.ranking = (TextView) convertView.findViewById(R.id.ranking);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
				convertView.setTag(holder);
			}

			Artist artist = (Artist) getItem(position);
			String name = artist.name;
			holder.name.setText(name);
			// The rank is the row index plus one, so the first artist shows 1; it is not read from
			// the data.
			holder.ranking.setText((position + 1) + "位");
			mImageFetcher.loadImage(artist.thumbUrl, holder.thumbnail);
			// Stored under its own key, apart from the holder tag, so onItemClick can get the
			// artist from the clicked view.
			convertView.setTag(R.id.list_data, artist);

			return convertView;
		}
	}
}
