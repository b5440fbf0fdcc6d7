/*
 * Plays a list of movies that arrives in the intent, alongside a list of their thumbnails and a
 * title taken from the "word" extra. Choosing a row, or using next or back, loads that movie's
 * path into the VideoView, and playback starts automatically once it is prepared. A handler
 * runnable polls the playback position once a second while the activity is started. It moves the
 * 0–1000 seek bar and shows elapsed and remaining time. Touching the seek bar seeks the video and
 * delays the next poll so the bar is not snapped back.
 */
package com.brisaro.mesic2.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.map.HiddenMovie;
import com.brisaro.mesic2.utils.ImageCache;
import com.brisaro.mesic2.utils.ImageFetcher;

public class HiddenActivity extends BaseActivity {
	
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	/**
	 * Filled from the KEY_ITEM parcelable array. The adapter, load, hasNext and hasPrev all index
	 * into it.
	 */
	private HiddenMovie[] mItem;
	private VideoView mVideoView;

	private PlaylistAdapter mAdapter;
	private Handler mHandler = new Handler();
	private HiddenMovie mCurrentMovie;
	
	private TextView mTextPosition;
	private TextView mTextDuration;
	private ImageView mButtonPlay;
	private ImageView mButtonNext;
	private ImageView mButtonBack;
	private SeekBar mSeekBar;
	/**
	 * Stays at 0 until a video is prepared. seekUpdate skips all work while it is 0, which avoids
	 * dividing by zero.
	 */
	private int mDuration = 0;
	private int mPosition = 0;
	private String mWord;
	private ImageFetcher mImageFetcher;
	
	public static final String KEY_ITEM = "item";
	public static final String KEY_WORD = "word";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hidden);
		setAdd();
		
		int width = getResources().getDimensionPixelSize(R.dimen.image_movie_list_width);
		int height = getResources().getDimensionPixelSize(R.dimen.image_movie_list_height);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// A quarter of the app's memory budget goes to the thumbnail memory cache, and the
		// "thumbs" disk directory backs it.
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		
		mImageFetcher = new ImageFetcher(this, width, height);
		mImageFetcher.setLoadingImage(R.drawable.bg_gray);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		mWord = getIntent().getStringExtra(KEY_WORD);
		Parcelable[] items = getIntent().getParcelableArrayExtra(KEY_ITEM);
		if (items != null) {
			int length = items.length;
			mItem = new HiddenMovie[length];
			// The array extra comes back as Parcelable[], so each element is cast to HiddenMovie
			// one at a time rather than casting the whole array.
			for (int i=0; i<length; i++) {
				mItem[i] = (HiddenMovie)items[i];
			}
		}
		
		mAdapter = new PlaylistAdapter();
		
		mVideoView = (VideoView) findViewById(R.id.video);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// This fires after each setVideoURI in load. Playback starts without a tap, and
				// the duration is stored for the seek calculations.
				mp.start();
				mDuration = mp.getDuration();
				checkPlayButton();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    public void onCompletion(MediaPlayer mp) {
		    	mp.pause();
		    }
		});
		
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				load(position);
			}
		});
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(mWord);
		
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setMax(1000);
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	seekChange(v);
				// Returning false lets the SeekBar still handle the touch and move its thumb.
				return false;
	        }
	    });
		
		mTextPosition = (TextView)findViewById(R.id.position);
		mTextDuration = (TextView)findViewById(R.id.duraion);
		
		mButtonPlay = (ImageView)findViewById(R.id.button_play);
		mButtonNext = (ImageView)findViewById(R.id.button_next);
		mButtonBack = (ImageView)findViewById(R.id.button_back);
		
		checkButton();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Polling starts when the activity becomes visible and stops in onStop. The runnable
		// reposts itself, so it must be removed there to stop the loop.
		mHandler.post(seekUpdate);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mHandler.removeCallbacks(seekUpdate);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}
	
	private class PlaylistAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItem.length;
		}

		@Override
		public Object getItem(int position) {
			return mItem[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_movie_list, null);
			}
			
			ViewHolder holder = (ViewHolder)view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.frame = view.findViewById(R.id.frame);
				holder.buttonArea = view.findViewById(R.id.button_area);
				holder.title = (TextView)view.findViewById(R.id.title);
				holder.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				
				holder.buttonArea.setVisibility(View.GONE);
				view.setTag(holder);
			}
			
			HiddenMovie data = (HiddenMovie)getItem(position);
			// The row of the movie that is playing gets a disabled frame. Its look then differs
			// from the other rows.
			holder.frame.setEnabled(!data.equals(mCurrentMovie));
			holder.title.setText(data.title);
			
			mImageFetcher.loadImage(data.thumbUrl, holder.thumbnail);
			
			return view;
		}
	}
	
	private class ViewHolder {
		View frame;
		View buttonArea;
		TextView title;
		ImageView thumbnail;
	}

	private Runnable seekUpdate = new Runnable() {
		@Override
	    public void run() {
			int currentPosition = mVideoView.getCurrentPosition();
			
			seekUpdate(currentPosition);

			// The runnable reschedules itself every 1000 ms until onStop removes it.
			mHandler.postDelayed(this, 1000);
	    }
	};
	
	public void seekUpdate(int currentPosition){
		if (mDuration != 0){
			long total = mDuration;
			long current = currentPosition;
			// Long arithmetic keeps 1000 * position from overflowing int on long videos. For
			// example, 50000 ms of a 200000 ms video gives progress 250 of 1000.
			int progress = (int)(1000 * current / total);
			mSeekBar.setProgress(progress);
		    
			int currentSec = currentPosition / 1000;
			// The remaining time is shown as a negative number. At 50 s of 200 s it is -150, which
			// encodeTime renders as "−2:30".
			int restSec = currentSec - (mDuration / 1000);
			String currentText = encodeTime(currentSec);
			String restText = encodeTime(restSec);
			mTextPosition.setText(currentText);
			mTextDuration.setText(restText);
		}
    }
	
	public void seekChange(View v){
		// Pushes the next poll a full second out, so the position the user picked is not
		// overwritten immediately.
		mHandler.removeCallbacks(seekUpdate);
		mHandler.postDelayed(seekUpdate, 1000);
	    
	    SeekBar sBar = (SeekBar)v;
	    int progress = sBar.getProgress();
	    // This maps the 0–1000 bar back to milliseconds. Progress 250 on a 200000 ms video gives
	    // 50000 ms.
	    int currentPosition = (int)((long)mDuration * progress / 1000);
	    mVideoView.seekTo(currentPosition);
	    
	    int total = (mDuration / 1000);
		int currentSec = currentPosition / 1000;
		int restSec = currentSec - total;
		String currentText = encodeTime(currentSec);
		String restText = encodeTime(restSec);
		mTextPosition.setText(currentText);
		mTextDuration.setText(restText);
	}
	
	/**
	 * Formats whole seconds as m:ss. For example, 75 gives "1:15". Negative values get a leading
	 * minus sign on their absolute value.
	 */
	public String encodeTime(int sec) {
		String text;
		if (sec >= 0) {
			int minutes = sec / 60;
			sec -= minutes * 60;
			text = String.format("%d:%02d", minutes, sec);
		} else {
			sec = -sec;
			int minutes = sec / 60;
			sec -= minutes * 60;
			text = String.format("−%d:%02d", minutes, sec);
		}
		return text;
	}

	public void play(View view) {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				mVideoView.start();
			}
			checkPlayButton();
		}
	}
	
	public void back(View view) {
		if (hasPrev()) {
			load(mPosition-1);
		}
	}
	
	public void next(View view) {
		if (hasNext()) {
			load(mPosition+1);
		}
	}
	
	public void load(int position) {
		if (mVideoView != null) {
			mVideoView.pause();
			// Out-of-range positions still pause the current video but load nothing else.
			if (0 <= position && position <= mItem.length-1) {
				HiddenMovie data = mItem[position];
				mVideoView.setVideoURI(Uri.parse(mItem[position].path));
				mCurrentMovie = data;
				mPosition = position;
				checkButton();
				// The list is redrawn so the newly current movie's row is disabled and the
				// previous one is enabled again.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	protected void checkButton() {
		int nextVisibility = hasNext() ? View.VISIBLE : View.INVISIBLE;
		int backVisibility = hasPrev() ? View.VISIBLE : View.INVISIBLE;
		mButtonNext.setVisibility(nextVisibility);
		mButtonBack.setVisibility(backVisibility);
	}
	
	private boolean hasNext() {
		// With three items, next is available only at positions 0 and 1.
		return mPosition<mItem.length-1;
	}
	
	private boolean hasPrev() {
		return mPosition>0;
	}
	
	private void checkPlayButton() {
		mButtonPlay.setSelected(mVideoView.isPlaying());
	}
}
