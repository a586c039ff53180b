package com.tellevan.entity;

public class Items extends Entity {

	public String nid = "";
	public String title = "";
	public String des = "";
	public String icon = "";
	public String u_date = "";
	public String other = "";
	public String other1 = "";
	public String other2 = "";
	public String other3 = "";
	public String level = "";
	public String preferential = "";
	public String phone = "";
	public String address = "";
	public String sa = "";
	public String n_mark = "";

	/**
	 * The item's key: its id, followed by its part ("sa") when it has one.
	 */
	public String getMark() {
		n_mark = sa == null || sa.length() == 0 ? nid : nid + "_" + sa;
		return n_mark;
	}
}
