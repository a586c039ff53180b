/*
 * Data record for an address: contact, room, and business, building and floor ids with names;
 * strings default to empty.
 */
package com.tellevan.entity;

public class AddressMsg extends Entity{

    public Integer  c_id;
	
	public String 	id ="";
	public String 	name ="";
	public String 	phone ="";
	public String 	room ="";
	public String 	businessId ="";
	public String 	businessName ="";
	public String 	buildingId ="";
	public String 	buildingName ="";
	public String 	floorId ="";
	public String 	floorName ="";

}
