/* Stand-in for the QQ sign-in SDK (com.tencent.tauth, com.tencent.connect), which no registry serves: it signs in one local stand-in account. */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
