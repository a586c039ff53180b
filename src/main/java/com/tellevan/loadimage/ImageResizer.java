/*
 * Decodes picture files at a reduced power-of-two sample size, reading only the bounds first so
 * the full-size picture is never held in memory. As a worker, its processBitmap treats data as a
 * file path.
 */
package com.tellevan.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files scaled down to about the requested size.
 */
public class ImageResizer extends ImageWorker {

	protected int mImageSize;

	public ImageResizer(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		return decodeSampledBitmapFromFile(String.valueOf(data), mImageSize);
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = 1;
		// Doubles the sample while halving again keeps a side at or above size: a 4000 by 3000
		// file with size 1080 stops at 2, giving 2000 by 1500. A size of 0 or less keeps the
		// sample at 1.
		while (size > 0 && (options.outWidth / (options.inSampleSize * 2) >= size || options.outHeight / (options.inSampleSize * 2) >= size)) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
}
