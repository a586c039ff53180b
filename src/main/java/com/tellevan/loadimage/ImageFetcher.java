/*
 * Downloads each picture's address into a temporary file in the cache folder, then decodes it with
 * the parent's sampled decode. The file is needed because that decode reads its source twice, once
 * for bounds and once for pixels.
 */
package com.tellevan.loadimage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Downloads pictures by their address, then decodes them scaled like ImageResizer.
 */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		File file = null;
		try {
			file = File.createTempFile("fetch", null, mContext.getCacheDir());
			HttpURLConnection conn = (HttpURLConnection) new URL(String.valueOf(data)).openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// Sampled toward mImageSize, the size passed to the constructor.
			return decodeSampledBitmapFromFile(file.getPath(), mImageSize);
		} catch (Exception e) {
			return null;
		} finally {
			// The temporary file is removed in every case; only the decoded picture is kept, in
			// the ImageCache.
			if (file != null) {
				file.delete();
			}
		}
	}
}
