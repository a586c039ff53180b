/* Stand-in for the Alipay payment SDK behind com.zhifubao, which can not be had here: every payment comes back unpaid. */
package com.zhifubao;

public class Pay_item {

	private String ordercode, title, total;

	public String getOrdercode() {
		return ordercode;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
