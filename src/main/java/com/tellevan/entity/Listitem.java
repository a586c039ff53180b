package com.tellevan.entity;

/**
 * share_image has no initialiser, so it is null until set, unlike the other fields here.
 */
public class Listitem extends Items {

	public String list_type = "";
	public Integer sugfrom = 0;
	public String author = "";
	public String share_image;
}
