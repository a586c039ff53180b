/* Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), which no registry serves: it signs in one local stand-in account. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public final String appKey, redirectUrl, scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
