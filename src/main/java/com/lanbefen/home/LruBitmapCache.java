/*
 * Caches bitmaps by URL for Volley's ImageLoader, with sizes measured in kilobytes.
 */
package com.lanbefen.home;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * The image cache of AppController's ImageLoader: bitmaps by URL, up to an eighth of the memory
 * the process may use, counted in kilobytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public LruBitmapCache() {
		// The limit and sizeOf both count kilobytes; for example, a 256 MB heap gives 262144 KB /
		// 8 = 32768 KB.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// A 100x100 ARGB_8888 bitmap has 400 row bytes, and 400 × 100 = 40000 / 1024 = 39 KB. A
		// bitmap under 1 KB counts as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
