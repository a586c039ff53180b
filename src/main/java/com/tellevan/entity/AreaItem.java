/*
 * Area record with id, name, word and a city id and name.
 */
package com.tellevan.entity;

public class AreaItem extends Entity{

	public Integer  c_id;
	
	public String id ="";
	public String name ="";
	public String word ="";
	public String cityId ="";
	public String cityName ="";

}
