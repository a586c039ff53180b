/*
 * Fetches a remote configuration record and saves two of its values into app preferences. run
 * builds a Volley POST to the URL held in resource pyxx_songcan_getphone and only adds it to the
 * shared request queue, so the thread ends right after queueing while the network work and
 * callbacks happen through Volley. On success the body goes through parseJson, which writes the
 * phone under "kefuphone" and the apply text under "applyInfo"; errors are only logged.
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
import com.tellevan.entity.Listitem;
import com.tellevan.panzhongcan.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetSysconfigThread extends Thread {
	Context mContext;
	String mparttype;

	public GetSysconfigThread(Context mContext, String parttype) {
		this.mContext = mContext;
		this.mparttype = parttype;
	}

	public void run() {
		final StringRequest stringRequestget;
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		stringRequestget = new StringRequest(Request.Method.POST, ShareApplication.share
				.getResources().getString(R.string.pyxx_songcan_getphone),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						try {
							if (ShareApplication.debug) {
								Log.i("电话:", response);
							}
							// Single quotes are swapped for the curly ‘ character before parsing;
							// any parse failure, such as a missing "data" object, lands in the
							// catch and nothing is stored.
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
				// With no entries added to param, the body holds just platform and the device
				// model, and the logged suffix stays empty.
				for (NameValuePair transaction : param) {
					transactionsdebug += ("&" + transaction.getName() + "=" + transaction
							.getValue());
					map.put(transaction.getName(), transaction.getValue());
				}
				if (ShareApplication.debug) {
					Log.i("请求接口", ShareApplication.share.getResources()
							.getString(R.string.pyxx_songcan_getphone)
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
	public List<Listitem> parseJson(String json) throws Exception {
		List<Listitem> list = new ArrayList<Listitem>();
		JSONObject jsonobj = new JSONObject(json);
		// A reply without "code" is treated as success; only an explicit code other than 1 skips
		// storing. Each key is written only when present, so an absent key leaves the earlier
		// preference value in place.
		if (!jsonobj.has("code") || jsonobj.getInt("code") == 1) {
			JSONObject jsons = jsonobj.getJSONObject("data");
			if (jsons.has("tel")) {
				PerfHelper.setInfo("kefuphone", jsons.getString("tel"));
			}
			if (jsons.has("applyInfo")) {
				PerfHelper.setInfo("applyInfo", jsons.getString("applyInfo"));
			}
		}
		return null;
	}
}
