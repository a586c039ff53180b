/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: WeChat is not installed here. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The API level of the installed WeChat app: 0 when none is installed. */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
