/*
 * Business record whose buildings field starts as an empty Listitem list rather than null.
 */
package com.tellevan.entity;

import java.util.ArrayList;
import java.util.List;

public class BusinessMsg extends Entity{

	public Integer  c_id;
	
	public String 	id ="";
	public String 	name ="";
	public String 	word ="";
	public List<Listitem> buildings =  new ArrayList<Listitem>();
	
}
