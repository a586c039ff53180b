/*
 * JSONException subclass that only carries a message, with a public string constant code1.
 */
package com.tellevan.exceptions;

import org.json.JSONException;

public class DataException extends JSONException {

	public static final String code1="100011";
	/**
	 * @param detailMessage
	 */
	public DataException(String detailMessage) {
		super(detailMessage);
	}
	

}
