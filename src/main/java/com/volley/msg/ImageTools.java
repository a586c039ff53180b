package com.volley.msg;

import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tellevan.app.ShareApplication;

public class ImageTools {

	/**
	 * The picture behind a content or file address, or null when it can't be read.
	 */
	public static Bitmap getBitmapFromUri(Uri uri) {
		try {
			InputStream in = ShareApplication.share.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
