/*
 * Two levels of bitmap storage by url: a memory LruCache whose size is counted in bytes, and a
 * disk file per url named by the MD5 hex of the url. The instance lives in a retained headless
 * fragment tagged "ImageCache", so activities that share a FragmentManager reuse one cache across
 * recreation.
 */
package com.brisaro.mesic2.utils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * Bitmaps by url: an LruCache in memory and a file per url in a folder under getCacheDir().
 */
public class ImageCache {
	
	private static final String TAG = "ImageCache";
	
	private final LruCache<String, Bitmap> mMemCache;
	private final File mDiskDir;
	
	public static class ImageCacheParams {
		File diskDir;
		/**
		 * Default budget is an eighth of the maximum heap, in bytes; e.g. a 64 MB heap gives 8 MB.
		 */
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		
		public ImageCacheParams(Context context, String dirName) {
			diskDir = new File(context.getCacheDir(), dirName);
		}
		
		public void setMemCacheSizePercent(Context context, float percent) {
			// percent is a fraction: 0.25f with a 64 MB heap gives 16 MB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
	
	/** Holds the cache across a recreated activity. */
	public static class RetainFragment extends Fragment {
		ImageCache mCache;
	}
	
	private ImageCache(ImageCacheParams params) {
		mMemCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts bytes to match the byte budget; e.g. a 200 x 100 ARGB_8888 bitmap has
				// 800-byte rows, so 80,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
		mDiskDir = params.diskDir;
	}
	
	static ImageCache findOrCreateCache(FragmentManager fm, ImageCacheParams params) {
		// When the fragment already exists its cache is reused and params are ignored.
		RetainFragment f = (RetainFragment) fm.findFragmentByTag(TAG);
		if (f == null) {
			f = new RetainFragment();
			f.mCache = new ImageCache(params);
			f.setRetainInstance(true);
			// Allowing state loss lets the fragment be added even after state was saved.
			fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
		} else if (f.mCache == null) {
			f.mCache = new ImageCache(params);
		}
		return f.mCache;
	}
	
	Bitmap getFromMemory(String url) {
		return mMemCache.get(url);
	}
	
	void addToMemory(String url, Bitmap bitmap) {
		mMemCache.put(url, bitmap);
	}
	
	File getDiskFile(String url) {
		// Called each time, so the folder exists again if the system cleared the cache dir.
		mDiskDir.mkdirs();
		try {
			// Signum 1 keeps the number positive; toString(16) drops leading zeros, so names can
			// be shorter than 32 characters yet still differ per digest.
			return new File(mDiskDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
		} catch (Exception e) {
			// If MD5 is unavailable the url's hashCode names the file instead.
			return new File(mDiskDir, String.valueOf(url.hashCode()));
		}
	}
}
