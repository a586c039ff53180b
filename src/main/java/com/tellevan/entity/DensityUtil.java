package com.tellevan.entity;

import java.math.BigDecimal;

public class DensityUtil {

	/**
	 * A number to show with two decimals; what is not a number is shown as it is.
	 */
	public static String convert(String number) {
		try {
			return new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		} catch (NumberFormatException e) {
			return number;
		}
	}
}
