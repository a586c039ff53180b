/* Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), which no registry serves: it signs in one local stand-in account. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
