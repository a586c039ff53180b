/*
 * Downloads the list of categories and rebuilds the local "types" table from it. As an AsyncTask,
 * doInBackground calls run on a background thread, and run only builds a POST with hasLunch=yes to
 * the pyxx_songcan_types URL and adds it to the shared Volley queue. The response listener passes
 * the body to parseJson, which replaces the table contents; the task itself returns null, so
 * onPostExecute receives no result.
 */
package com.tellevan.part_asynctask;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Types;
import com.tellevan.panzhongcan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetTypesThread extends AsyncTask<Void, Void, HashMap<String, Object>> {
	public void run() {
		final StringRequest stringRequestget;
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("hasLunch", "yes"));
		stringRequestget = new StringRequest(Request.Method.POST, ShareApplication.share
				.getResources().getString(R.string.pyxx_songcan_types),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						try {
							if (ShareApplication.debug) {
								Log.i("类型:", response);
							}
							parseJson(response.replaceAll("\'", "‘"));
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
					transactionsdebug += ("&" + transaction.getName() + "=" + transaction.getValue());
					map.put(transaction.getName(), transaction.getValue());
				}
				if (ShareApplication.debug) {
					Log.i("请求接口", ShareApplication.share.getResources()
							.getString(R.string.pyxx_songcan_business_v2)
							+ transactionsdebug);
				}
				return map;
			}
		};
		ShareApplication.requestQueue.add(stringRequestget);
	}

	/**
	 * 解析json数据
	 */
	public boolean parseJson(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code != 1)
				return false;
		}
		// The table is cleared only after the code check has passed, so a failing reply keeps the
		// old rows.
		DBHelper.getDBHelper().clearFeedTable("types");

		// A fixed entry with id "-1" is always written first, ahead of the server's categories.
		Types one = new Types();
		one.name = "推荐";
		one.id = "-1";
		try {
			DBHelper.getDBHelper().insertObject(one, "types");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If "data" is missing or not an array this throws after the clear, leaving the table with
		// only the fixed entry; the exception reaches the listener's catch.
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Types mItem = new Types();
			JSONObject mjson = jsonay.getJSONObject(i);
			if (mjson.has("id")) {
				mItem.id = mjson.getString("id");
			}
			if (mjson.has("name")) {
				mItem.name = mjson.getString("name");
			}
			// New categories start unselected with isclick "0"; an element without id or name
			// leaves that field unset.
			mItem.isclick = "0";
			// Each insert failure is logged and skipped so the remaining categories still get
			// stored.
			try {
				DBHelper.getDBHelper().insertObject(mItem, "types");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	protected HashMap<String, Object> doInBackground(Void... params) {
		run();
		return null;
	}
}
