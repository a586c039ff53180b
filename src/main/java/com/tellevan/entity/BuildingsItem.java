/*
 * Building record: id, name, word, plus a business id and name.
 */
package com.tellevan.entity;

public class BuildingsItem extends Entity{

	public Integer  c_id;
	
	public String id="";
	public String  name="";
	public String  word = "";
	public String  businessId = "";
	public String  businessName = "";
}
