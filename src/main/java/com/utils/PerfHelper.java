/*
 * Reads and writes the private preferences file "perf" through the application context. Missing
 * keys read as "", false or 0, so an unset key cannot be told apart from a stored default. Every
 * setter commits synchronously, so the value is written to disk before it returns.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellevan.app.ShareApplication;

public class PerfHelper {

	public static final String P_PHONE_W = "p_phone_w";

	private static SharedPreferences getPerf() {
		return ShareApplication.share.getSharedPreferences("perf", Context.MODE_PRIVATE);
	}

	public static String getStringData(String key) {
		return getPerf().getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return getPerf().getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return getPerf().getInt(key, 0);
	}

	public static void setInfo(String key, String value) {
		getPerf().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		getPerf().edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		getPerf().edit().putInt(key, value).commit();
	}
}
