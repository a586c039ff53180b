package com.tellevan.entity;

/**
 * c_id is null until set, and unboxing it before then throws a NullPointerException.
 */
public class AreaItem extends Entity{

	public Integer  c_id;
	
	public String id ="";
	public String name ="";
	public String word ="";
	public String cityId ="";
	public String cityName ="";

}
