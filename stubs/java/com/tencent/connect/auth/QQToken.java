/* Stand-in for the QQ sign-in SDK (com.tencent.tauth, com.tencent.connect), which no registry serves: it signs in one local stand-in account. */
package com.tencent.connect.auth;

public class QQToken {

	public String appId, accessToken, openId;
	public long expiresAt;
}
