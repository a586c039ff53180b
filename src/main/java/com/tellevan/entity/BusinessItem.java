/*
 * Business record with city and area ids and names, a username and password, and an isOpenLunch
 * flag, all as strings.
 */
package com.tellevan.entity;

public class BusinessItem extends Entity{

	public Integer  c_id;
	
	public String id ="";
	public String name ="";
	public String word ="";
	public String cityId ="";
	public String cityName ="";
	public String areaId ="";
	public String areaName ="";
	public String username ="";
	public String password ="";
	public String isOpenLunch ="";

}
