/*
 * Type record with id, name and an isclick flag kept as a string.
 */
package com.tellevan.entity;

public class Types extends Entity{

	public Integer  c_id;
	
	public String 	id ="";
	public String 	name ="";
	public String   isclick ="";
	
}
