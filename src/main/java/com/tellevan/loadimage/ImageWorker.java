/*
 * Loads pictures into ImageViews: loadImage shows a memory-cache hit at once, otherwise it starts
 * a BitmapWorkerTask on the shared thread pool. The task tries the disk cache, then the subclass's
 * processBitmap, stores the result in both cache levels, and sets it only if the view still holds
 * that task in its R.id.imageView tag. The tag ties each view to its latest request, so recycled
 * list rows never show an older picture.
 */
package com.tellevan.loadimage;

import java.lang.ref.WeakReference;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tellevan.panzhongcan.R;

/**
 * Loads a picture into an ImageView off the main thread, through the memory and disk caches.
 */
public abstract class ImageWorker {

	public ImageCache mImageCache;
	protected Context mContext;
	private boolean mFadeInBitmap = true;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		// The key is the string form of data, and processBitmap later receives this string rather
		// than the original object.
		String key = String.valueOf(data);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		// Any earlier pending task for this view is cancelled first, even on a memory hit, so it
		// cannot replace the picture set here.
		cancelWork(imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask task = new BitmapWorkerTask(imageView, key);
		imageView.setTag(R.id.imageView, task);
		// The shared pool lets several pictures load at once rather than one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void cancelWork(ImageView imageView) {
		Object task = imageView.getTag(R.id.imageView);
		if (task instanceof BitmapWorkerTask) {
			((BitmapWorkerTask) task).cancel(true);
			imageView.setTag(R.id.imageView, null);
		}
	}

	public void setImageCache(ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Makes the picture for data: decodes or downloads it.
	 */
	protected abstract Bitmap processBitmap(Object data);

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Weak, so a pending load does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private final String key;

		BitmapWorkerTask(ImageView imageView, String key) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.key = key;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(key);
			// A task cancelled while the disk cache was read skips the fetch.
			if (bitmap == null && !isCancelled()) {
				bitmap = processBitmap(key);
			}
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			// The tag check drops the result when the view has since been given another request or
			// had its task cancelled.
			if (bitmap != null && imageView != null && imageView.getTag(R.id.imageView) == this) {
				imageView.setTag(R.id.imageView, null);
				imageView.setImageBitmap(bitmap);
				if (mFadeInBitmap) {
					// Fades in over 200 ms from fully transparent.
					imageView.setAlpha(0f);
					imageView.animate().alpha(1f).setDuration(200);
				}
			}
		}
	}
}
