/* Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), which no registry serves: it signs in one local stand-in account. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	/** The local stand-in account that every sign-in here completes for. */
	static final String UID = "sina-local-0001";

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	/** Signs in at once and answers, on the main thread, with the account's uid, token and expiry. */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", UID);
		values.putString("access_token", "local-" + System.currentTimeMillis());
		values.putString("expires_in", "7776000");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** No Weibo app hands results back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
