/* Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), which no registry serves: it signs in one local stand-in account. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
