/* Stand-in for the Alipay payment SDK behind com.zhifubao, which can not be had here: every payment comes back unpaid. */
package com.zhifubao;

import android.app.Activity;
import android.os.Handler;

public class PaySubmit {

	/**
	 * Answers through h, as Alipay's pay call does (what 1, obj the result string), with a payment
	 * that was not made.
	 */
	public static void Pay_Alipay(Activity activity, final Pay_item item, final Handler h) {
		new Thread() {
			public void run() {
				h.obtainMessage(1, "resultStatus={6001};memo={订单" + item.getOrdercode() + "未支付};result={}").sendToTarget();
			}
		}.start();
	}
}
