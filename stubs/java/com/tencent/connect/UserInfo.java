/* Stand-in for the QQ sign-in SDK (com.tencent.tauth, com.tencent.connect), which no registry serves: it signs in one local stand-in account. */
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

	private final Context context;
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.context = context;
		this.token = token;
	}

	/** Answers the signed-in account's nickname and avatar, served by the app's own server. */
	public void getUserInfo(final IUiListener listener) {
		int main = context.getResources().getIdentifier("main", "string", context.getPackageName());
		String avatar = context.getString(main) + "/img/avatar.png";
		final JSONObject answer = new JSONObject();
		try {
			answer.put("nickname", "QQ用户" + token.openId.substring(token.openId.length() - 4)).put("figureurl", avatar).put("figureurl_qq_2", avatar);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(answer);
			}
		});
	}
}
