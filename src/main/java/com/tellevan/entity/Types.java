package com.tellevan.entity;

/**
 * isclick is kept as text rather than a boolean; c_id starts null.
 */
public class Types extends Entity{

	public Integer  c_id;
	
	public String 	id ="";
	public String 	name ="";
	public String   isclick ="";
	
}
