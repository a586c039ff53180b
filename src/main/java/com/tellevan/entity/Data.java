/*
 * Plain result holder: list starts empty so callers can addAll at once, and obj and obj1 carry any
 * extra values.
 */
package com.tellevan.entity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class Data {

	public List list = new ArrayList();
	public Object obj;
	public Object obj1;
}
