package com.volley.msg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitMapUtil {

	/**
	 * Decodes the picture file, scaled down by powers of two until it fits in width x height.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > width || options.outHeight / options.inSampleSize > height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
