/*
 * Holds request URLs as mutable statics; the static block reads the base address from string
 * resources through ShareApplication.share, which must already be set when this class first loads.
 */
package com.tellevan.dao;

import android.content.res.Resources;

import com.example.palmtrends_utils.R;
import com.tellevan.app.ShareApplication;

public class Urls {

	public static String main;
	public static String app_api;

	public static String home = "?action=top";
	/**
	 * These start as null and nothing here assigns them.
	 */
	public static String list_url;
	public static String draw_list;
	public static String draw_content_url;
	public static String review_url;
	public static String pinglun_url;
	public static String suggest_url;

	static {
			Resources res = ShareApplication.share.getResources();
			main = res.getString(R.string.main);
			app_api = main + "/api_v2.php";
	}

}
