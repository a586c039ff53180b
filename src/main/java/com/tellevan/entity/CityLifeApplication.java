/*
 * Static holders for the WX API handle, created and registered in ShareApplication.onCreate, and
 * the values used to set it up.
 */
package com.tellevan.entity;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class CityLifeApplication {

	public static IWXAPI WXapi;
	public static String weixin_App_ID = "YOUR_WX_APP_ID";
	public static String weixin_App_Secret = "YOUR_WX_APP_SECRET";
}
