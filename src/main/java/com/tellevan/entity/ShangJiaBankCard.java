/*
 * Record with id, name, address, number, phone, isModify, other1 and other2 strings, plus c_id.
 */
package com.tellevan.entity;

public class ShangJiaBankCard extends Entity{

    public Integer  c_id;
	
	public String 	id ="";
	public String 	name ="";
	public String 	address ="";
	public String 	number ="";
	public String 	phone ="";
	public String 	isModify ="";
	public String 	other1 ="";
	public String 	other2 ="";
}
