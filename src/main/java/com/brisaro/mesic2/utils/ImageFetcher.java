/*
 * Shows remote images in ImageViews: loadImage answers from the memory cache on the main thread,
 * otherwise sets the placeholder and queues a download. fetch, on a pool thread, reads the disk
 * file or downloads into it, then decodes a power-of-two downsampled bitmap. The bitmap goes into
 * the memory cache and is posted to the main thread, where it is shown only if the view still
 * wants that url. addImageCache must be called before any loadImage.
 */
package com.brisaro.mesic2.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Loads images by url into ImageViews, scaled down to about width x height, through an ImageCache.
 */
public class ImageFetcher {
	
	/**
	 * Shared by every fetcher: at most three images load at once and the rest wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The url each ImageView wants now; read and written on the main thread only.
	private final WeakHashMap<ImageView, String> mUrls = new WeakHashMap<ImageView, String>();
	private final int mWidth;
	private final int mHeight;
	private int mLoadingResId;
	/**
	 * AbsPlayingActivity turns this off, so bitmaps are set directly there.
	 */
	private boolean mFadeIn = true;
	private ImageCache mCache;
	
	public ImageFetcher(Context context, int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	public void setLoadingImage(int resId) {
		mLoadingResId = resId;
	}
	
	public void setImageFadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
	}
	
	public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) {
		mCache = ImageCache.findOrCreateCache(fm, params);
	}
	
	public void loadImage(final String url, final ImageView imageView) {
		// Recorded even for an empty url, so a pending load for this view is dropped when it
		// finishes.
		mUrls.put(imageView, url);
		Bitmap bitmap = TextUtils.isEmpty(url) ? null : mCache.getFromMemory(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(mLoadingResId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				mCache.addToMemory(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view may now want another url; a stale bitmap stays in the
						// cache but is not shown.
						if (url.equals(mUrls.get(imageView))) {
							setBitmap(imageView, bitmap);
						}
					}
				});
			}
		});
	}
	
	private void setBitmap(ImageView imageView, Bitmap bitmap) {
		// The fade needs a placeholder to fade from; it lasts 200 ms.
		if (mFadeIn && mLoadingResId != 0) {
			Resources res = imageView.getResources();
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
					res.getDrawable(mLoadingResId), new BitmapDrawable(res, bitmap) });
			imageView.setImageDrawable(drawable);
			drawable.startTransition(200);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/** Disk cache first, else downloads into it; null on any error. Runs in the background. */
	private Bitmap fetch(String url) {
		File file = mCache.getDiskFile(url);
		try {
			if (!file.exists()) {
				// The temp file sits in the same folder, so a partial download never appears under
				// the final name.
				File tmp = File.createTempFile("img", null, file.getParentFile());
				try {
					URLConnection conn = new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
						out.close();
					}
					tmp.renameTo(file);
				} finally {
					// After a successful rename the temp file is gone and this does nothing;
					// otherwise it removes the partial file.
					tmp.delete();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			// Example: a 1000 x 800 file with a 200 x 150 target gives 2 (500, 400), then 4 (250,
			// 200), and stops because 125 < 200, so it decodes at 250 x 200.
			while (options.outWidth / (options.inSampleSize * 2) >= mWidth
					&& options.outHeight / (options.inSampleSize * 2) >= mHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				// An undecodable file is deleted so the next attempt downloads it again.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			// Any failure gives null, and the view keeps its placeholder.
			return null;
		}
	}
}
