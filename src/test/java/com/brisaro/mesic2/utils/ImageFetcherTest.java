/*
 * Drives ImageFetcher under Robolectric against the inherited test server. A view asked for two
 * URLs in turn must end up with only the second. Both downloads must land in the memory cache
 * shared through the FragmentManager and in the on-disk cache. A later fetcher must then be served
 * from these caches instead of the network.
 */
package com.brisaro.mesic2.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.brisaro.mesic2.R;
import com.brisaro.mesic2.TestBase;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageFetcherTest extends TestBase {
	static final String A = "http://api.example/img/red.png", B = "http://api.example/img/blue.png";

	static FragmentActivity activity() {
		return Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	static ImageFetcher fetcher(FragmentActivity a) {
		ImageFetcher f = new ImageFetcher(a, 60, 45);
		f.setLoadingImage(R.drawable.bg_gray);
		f.setImageFadeIn(false);
		f.addImageCache(a.getSupportFragmentManager(), new ImageCache.ImageCacheParams(a, "img"));
		return f;
	}

	/**
	 * True while the view still holds the placeholder given to setLoadingImage, recognised through
	 * the Robolectric shadow's resource id rather than by comparing drawables.
	 */
	static boolean loading(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.bg_gray;
	}

	static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void loadsLatestUrlAndCaches() throws Exception {
		FragmentActivity a = activity();
		ImageFetcher f = fetcher(a);
		// A synchronized list, because it is filled from setImageDrawable and polled from the
		// await conditions.
		List<Bitmap> set = new Vector<>();
		ImageView v = new ImageView(a) {
			public void setImageDrawable(Drawable d) {
				super.setImageDrawable(d);
				set.add(((BitmapDrawable) d).getBitmap());
			}
		}, w = new ImageView(a);
		f.loadImage(A, v);
		f.loadImage(B, v); // recycled before A arrives
		// An empty URL, so w must keep the placeholder for the whole first part of the test.
		f.loadImage("", w);
		// Nothing has been delivered yet, so both views still show the placeholder.
		assertTrue(loading(v) && loading(w) && set.isEmpty());
		await(() -> !set.isEmpty());
		ImageCache c = ImageCache.findOrCreateCache(a.getSupportFragmentManager(), null);
		// A's download is still expected to finish and reach the memory cache, even though v no
		// longer wants it.
		await(() -> c.getFromMemory(A) != null);
		await(() -> true); // A's answer reaches the main thread
		// Exactly one delivery, and it is B's bitmap, so A's late result never replaced it in v.
		assertEquals(List.of(c.getFromMemory(B)), set);
		assertTrue(loading(w));
		// a second fetcher on the same FragmentManager has it in memory, at once
		fetcher(a).loadImage(B, w);
		assertSame(bitmap(v), bitmap(w));
		assertEquals(60, bitmap(w).getWidth()); // 120x90 scaled down to 60x45
		assertEquals(2, new File(a.getCacheDir(), "img").list().length);
		// another activity's fetcher reads the disk cache, with no server
		server.stop();
		ImageView x = new ImageView(a);
		// A new activity has its own FragmentManager, so nothing is shared in memory and the
		// placeholder shows first.
		fetcher(activity()).loadImage(A, x);
		assertTrue(loading(x));
		await(() -> !loading(x));
	}
}
