/*
 * Builds Date values for today at fixed clock times, using the default calendar and time zone,
 * with seconds and milliseconds zeroed so the times compare exactly. The Context parameters are
 * never read.
 */
package com.tellevan.notification;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;

/**
 * Today's reminder windows: lunch from 10:30 to 11:30, afternoon tea from 15:00 to 16:00.
 */
public class Util {

	private static Date today(int hour, int minute) {
		// Each call starts from the current moment, so the date part is whatever day the method
		// runs on.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date getTaskStartTime(Context context) {
		return today(10, 30);
	}

	public static Date getTaskEndTime(Context context) {
		return today(11, 30);
	}

	public static Date getTaskStartTime2(Context context) {
		return today(15, 0);
	}

	public static Date getTaskEndTime2(Context context) {
		return today(16, 0);
	}
}
