/*
 * Keeps decoded bitmaps in memory, keyed by address. Once their total size passes the limit, the
 * least recently used ones are evicted.
 */
package com.volley.msg;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * The memory cache behind Volley's ImageLoader.
 */
public class BitmapCache implements ImageCache {

	/**
	 * The limit is 4 MB in bytes, because sizeOf returns each bitmap's pixel bytes; a 100 x 100
	 * ARGB_8888 bitmap counts 40000.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
