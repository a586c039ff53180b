/*
 * Two-level picture cache keyed by the picture's address: an LruCache sized in bytes in memory,
 * and PNG files in a named folder under the app's cache folder. findOrCreateCache shares one
 * instance per folder name. ImageWorker checks memory before starting a task, and its task reads
 * the disk level and writes both.
 */
package com.tellevan.loadimage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import com.tellevan.panzhongcan.wxapi.MD5;

/**
 * Pictures kept in memory and in a folder under the app's cache folder, by their address.
 */
public class ImageCache {

	/**
	 * One cache per uniqueName, shared by every caller of findOrCreateCache.
	 */
	private static final HashMap<String, ImageCache> caches = new HashMap<String, ImageCache>();

	public static class ImageCacheParams {
		public String uniqueName;
		/**
		 * Counted in bytes, since sizeOf counts bytes: a 1080 by 720 ARGB_8888 picture takes
		 * 3,110,400, so about one fits in the default 4 MiB.
		 */
		public int memCacheSize = 4 * 1024 * 1024;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskDir;

	public ImageCache(Context context, ImageCacheParams params) {
		mDiskDir = new File(context.getCacheDir(), params.uniqueName);
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams params) {
		synchronized (caches) {
			ImageCache cache = caches.get(params.uniqueName);
			if (cache == null) {
				// The first params for a name decide its size, and later calls get the existing
				// cache; the application context keeps the cache from holding an activity.
				cache = new ImageCache(activity.getApplicationContext(), params);
				caches.put(params.uniqueName, cache);
			}
			return cache;
		}
	}

	private File diskFile(String key) {
		// The file name is MD5.MD5Encode of the key.
		return new File(mDiskDir, MD5.MD5Encode(key));
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
		File file = diskFile(key);
		// An existing file is kept, so the first picture stored under a key stays on disk.
		if (!file.exists()) {
			try {
				mDiskDir.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				// A failed write removes the partial file so later reads do not decode it; the
				// failure is otherwise silent.
				file.delete();
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = diskFile(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void clearCaches() {
		mMemoryCache.evictAll();
		// Only the files are deleted; the folder stays, and mkdirs recreates it if needed.
		File[] files = mDiskDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
