package com.volley.msg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tellevan.app.ShareApplication;

public class PictureUtil {

	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * Scales the picture to fit 480 x 800 and lowers its JPEG quality until it is under 200K.
	 */
	public static Bitmap comp(Bitmap image) {
		float scale = Math.min(1f, Math.min(480f / image.getWidth(), 800f / image.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Saves the picture as a JPEG file of that name in the app's cache folder.
	 */
	public static File saveMyBitmap(String name, Bitmap bitmap) {
		File file = new File(ShareApplication.share.getCacheDir(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
}
