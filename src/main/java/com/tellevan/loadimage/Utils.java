/*
 * Static UI helpers that can be called from any thread. Toasts and dialog dismissal are posted to
 * the main looper through the shared handler h, which UploadUtil also uses to reach the main
 * thread. One ProgressDialog is held in a static field, and showing a new one first dismisses the
 * old one, so at most one is tracked at a time. Connectivity and API-level checks read only the
 * arguments and the platform.
 */
package com.tellevan.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellevan.app.ShareApplication;

public class Utils {

	public static final Handler h = new Handler(Looper.getMainLooper());
	private static ProgressDialog mProgressDialog;

	public static void showToast(final String text) {
		h.post(new Runnable() {
			public void run() {
				Toast.makeText(ShareApplication.share, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int resId) {
		showToast(ShareApplication.share.getString(resId));
	}

	public static void showProcessDialog(Context context, String msg) {
		// Dismissing first keeps only one dialog tracked; without it, the field would be
		// overwritten and the earlier dialog could no longer be dismissed through this class.
		dismissProcessDialog();
		// Unlike dismissal, showing is not posted, so callers must already be on the main thread.
		// The dialog is indeterminate and can be cancelled.
		mProgressDialog = ProgressDialog.show(context, null, msg, true, true);
	}

	public static void showProcessDialog(Context context, int resId) {
		showProcessDialog(context, context.getString(resId));
	}

	public static void dismissProcessDialog() {
		// The field is cleared at once, so a show call that comes right after can store its new
		// dialog while the old dialog's dismissal is still queued.
		final ProgressDialog dialog = mProgressDialog;
		mProgressDialog = null;
		if (dialog != null) {
			h.post(new Runnable() {
				public void run() {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
						// its window is already gone
					}
				}
			});
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
