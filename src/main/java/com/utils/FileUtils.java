/*
 * Formats byte counts and saves bitmaps as JPEG files in a folder on external storage whose name
 * comes from a string resource. Results are reported as toasts, and the shared progress dialog is
 * dismissed whether or not saving worked.
 */
package com.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import android.graphics.Bitmap;
import android.os.Environment;

import com.tellevan.app.ShareApplication;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;

public class FileUtils {

	/**
	 * Built once when the class loads, so ShareApplication.share must already be set by then.
	 */
	public static String sdPath = Environment.getExternalStorageDirectory().getPath() + "/"
			+ ShareApplication.share.getString(R.string.cache_dir) + "/";

	public static String formatFileSize(long bytes) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Values above 1023 get two decimals: 1536 gives "1.50kb" and 2621440 gives "2.50M".
		// Smaller counts stay plain, for example "512b".
		if (bytes < 1024) {
			return bytes + "b";
		} else if (bytes < 1048576) {
			return df.format(bytes / 1024.0) + "kb";
		}
		return df.format(bytes / 1048576.0) + "M";
	}

	/**
	 * Saves the picture under sdPath, named after the last part of its address.
	 */
	public static void writeToFile(Bitmap bmp, String name) {
		// Only the text after the last slash is kept, so a/b/c.jpg is saved as c.jpg; a name
		// without a slash is used whole.
		File file = new File(sdPath, name.substring(name.lastIndexOf('/') + 1));
		try {
			// The result of mkdirs is not checked; if the folder is missing, opening the stream
			// throws and the failure toast shows.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Utils.showToast("图片已保存到" + file.getPath());
		} catch (Exception e) {
			Utils.showToast("图片保存失败");
		} finally {
			Utils.dismissProcessDialog();
		}
	}
}
