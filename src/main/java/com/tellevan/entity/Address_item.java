/*
 * Holds business, building and floor id/name pairs as empty-defaulted strings.
 */
package com.tellevan.entity;

public class Address_item extends Entity{
	
	public String D_BUSINESSID = "";
	public String D_BUSINESSNAME = "";
	
	public String D_BUILDINGID = "";
	public String D_BUILDINGNAME = "";
	
	public String D_FLOORID = "";
	public String D_FLOORNAME = "";

}
