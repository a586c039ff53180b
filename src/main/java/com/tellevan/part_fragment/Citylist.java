/*
 * Holds one city string, empty by default, with package-level access.
 */
package com.tellevan.part_fragment;

public class Citylist {

	String citystr = "";
}
