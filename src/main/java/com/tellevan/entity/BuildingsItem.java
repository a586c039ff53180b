package com.tellevan.entity;

/**
 * c_id defaults to null, while the String fields default to "".
 */
public class BuildingsItem extends Entity{

	public Integer  c_id;
	
	public String id="";
	public String  name="";
	public String  word = "";
	public String  businessId = "";
	public String  businessName = "";
}
