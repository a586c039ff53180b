/*
 * Seller record where every field except c_id is an empty-defaulted string, so values such as
 * freight, deliveryMoney, km, lon and lat need parsing before numeric use.
 */
package com.tellevan.entity;

public class SellerItem extends Entity{

	public Integer  c_id;
	
	public String id = "";
	public String title = "";
	public String logo = "";
	public String notice = "";
	public String brief = "";
	public String mealTime = "";
	public String freight = "";
	public String deliveryMoney = "";
	public String deliveryTime = "";
	public String address = "";
	public String lon = "";
	public String lat = "";
	public String km = "";
	
	public String other = "";
	public String other1 = "";
	public String other2 = "";

}
