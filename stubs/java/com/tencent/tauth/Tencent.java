/* Stand-in for the QQ sign-in SDK (com.tencent.tauth, com.tencent.connect), which no registry serves: it signs in one local stand-in account. */
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	/** The local stand-in account that every sign-in here completes for. */
	static final String OPENID = "qq-local-0001";
	private final QQToken token = new QQToken();

	private Tencent(String appId) {
		token.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Signs in at once and answers, on the main thread, with the account's openid, token and expiry. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject answer = new JSONObject();
		try {
			answer.put("openid", OPENID).put("access_token", "local-" + System.currentTimeMillis()).put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
		token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public boolean isSessionValid() {
		return token.accessToken != null && token.openId != null && token.expiresAt > System.currentTimeMillis();
	}

	public QQToken getQQToken() {
		return token;
	}

	/** No QQ app hands results back here. */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}
}
