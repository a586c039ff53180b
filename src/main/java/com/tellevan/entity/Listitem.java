/*
 * Extends Items with list_type, sugfrom, author and share_image; only share_image starts null.
 */
package com.tellevan.entity;

public class Listitem extends Items {

	public String list_type = "";
	public Integer sugfrom = 0;
	public String author = "";
	public String share_image;
}
