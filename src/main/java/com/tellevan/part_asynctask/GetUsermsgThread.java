/*
 * Loads the user's default delivery address and copies its fields into preferences. run sends
 * userId, read from preference "usernameid", and isDefault=yes in a POST to the
 * pyxx_songcan_address URL by adding it to the shared Volley queue, and the thread then ends. On
 * success parseJson spreads each address field under its own preference key, and the raw body is
 * afterwards kept under "addressjson". Failures are only logged, so earlier preference values
 * remain.
 */
package com.tellevan.part_asynctask;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tellevan.app.ShareApplication;
import com.tellevan.panzhongcan.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetUsermsgThread extends Thread {
	Context mContext;
	String mparttype;

	public GetUsermsgThread(Context mContext, String parttype) {
		this.mContext = mContext;
		this.mparttype = parttype;
	}

	public void run() {
		final StringRequest stringRequestget;
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("usernameid")));
		param.add(new BasicNameValuePair("isDefault", "yes"));
		stringRequestget = new StringRequest(Request.Method.POST, ShareApplication.share.getResources().getString(R.string.pyxx_songcan_address),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (ShareApplication.debug) {
								Log.i("类型:", response);
							}
							parseJson(response.replaceAll("\'", "‘"));
							// Saved only if parseJson returned without throwing, and it stores the
							// unmodified body rather than the quote-replaced copy.
							PerfHelper.setInfo("addressjson", response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("异常", error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("platform", "android");
				map.put("mobile", Build.MODEL);
				String transactionsdebug = "";
				for (NameValuePair transaction : param) {
					transactionsdebug += ("&" + transaction.getName() + "=" + transaction
							.getValue());
					map.put(transaction.getName(), transaction.getValue());
				}
				if (ShareApplication.debug) {
					Log.i("请求接口", ShareApplication.share.getResources()
							.getString(R.string.pyxx_songcan_address)
							+ transactionsdebug);
				}
				return map;
			}
		};
		ShareApplication.requestQueue.add(stringRequestget);
		super.run();
	}

	/**
	 * 解析json数据
	 */
	public void parseJson(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		// Unlike the config and types parsers, a reply that lacks "code" is ignored here as well;
		// only code 1 goes on.
		if (!jsonobj.has("code") || !(jsonobj.getInt("code") == 1))
			return;
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		// Every array element writes to the same keys, so with several addresses the last one
		// holding a key wins: first phone "A", second phone "B" gives userphone "B". A key missing
		// from all elements keeps whatever value was stored before.
		for (int i = 0; i < count; i++) {
			JSONObject mjson = jsonay.getJSONObject(i);
			if (mjson.has("businessId")) {
				PerfHelper.setInfo("userbusinessid", mjson.getString("businessId"));
			}
			if (mjson.has("businessName")) {
				PerfHelper.setInfo("userbusinessname", mjson.getString("businessName"));
			}
			if (mjson.has("buildingId")) {
				PerfHelper.setInfo("userbuildingid", mjson.getString("buildingId"));
			}
			if (mjson.has("buildingName")) {
				PerfHelper.setInfo("userbuildingname", mjson.getString("buildingName"));
			}
			if (mjson.has("phone")) {
				PerfHelper.setInfo("userphone", mjson.getString("phone"));
			}
			if (mjson.has("floorId")) {
				PerfHelper.setInfo("userfloorid", mjson.getString("floorId"));
			}
			if (mjson.has("floorName")) {
				PerfHelper.setInfo("userfoorname", mjson.getString("floorName"));
			}
			if (mjson.has("room")) {
				PerfHelper.setInfo("usersjid", mjson.getString("room"));
			}
			if (mjson.has("name")) {
				PerfHelper.setInfo("username", mjson.getString("name"));
			}
			if (mjson.has("id")) {
				PerfHelper.setInfo("useraddressid", mjson.getString("id"));
			}
		}
	}
}
