/* Stand-in for the QQ sign-in SDK (com.tencent.tauth, com.tencent.connect), which no registry serves: it signs in one local stand-in account. */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
}
