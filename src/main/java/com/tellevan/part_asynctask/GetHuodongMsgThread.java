/*
 * Fetches the app's activity list with a Volley POST and rebuilds the huodongmsg table from it.
 * run queues the request and returns. When the reply arrives, the listener swaps apostrophes for ‘
 * and hands the text to parseJson, which deletes the old table contents and inserts one
 * Huodong_item per array entry.
 */
package com.tellevan.part_asynctask;

import android.os.Build;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Huodong_item;
import com.tellevan.panzhongcan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

//返回APP活动信息
public class GetHuodongMsgThread extends Thread {
	public GetHuodongMsgThread() {
		
	}
	
	  @Override
	  public void run() {
		  // Left empty, so the request carries only the platform and mobile fields that getParams
		  // adds.
		  final List<NameValuePair> param;
		  //参数
		  param = new ArrayList<NameValuePair>();
		 
		//解析返回结果
		  StringRequest stringRequest = new StringRequest(Method.POST, 
				  ShareApplication.share.getResources().getString(R.string.pyxx_songcan_huodong),
			                new Response.Listener<String>() {
			                    @Override
			                    public void onResponse(String response) {
			                    	try {
			                    		 if(ShareApplication.debug)Log.i("类型:", response);
			                            // Replaces every ASCII apostrophe before parsing, so
			                            // stored titles never contain a plain single quote.
			                            String json = response.replaceAll("'", "‘");
			                            parseJson(json);
						            }catch (Exception e) {
										e.printStackTrace();
									}
			                        
			                    }
			                }, new Response.ErrorListener() {
			                    @Override
			                    public void onErrorResponse(VolleyError error) {
			                        Log.i("异常", error.toString());
			                     }
			                }){


									@Override
			                        protected Map<String, String> getParams() {
										String str = "";
										  Map<String, String> map = new HashMap<String, String>();
										    map.put("platform", "android");
											map.put("mobile", Build.MODEL);
			                        	for (NameValuePair v : param) { 
					          
			                            str =  str + "&" + v.getName() + "=" + v.getValue();
			                            map.put(v.getName(), v.getValue());
			                        	}
			                        	 
			                        	 if(ShareApplication.debug)Log.i("请求接口", ShareApplication.share.getResources().getString(R.string.pyxx_songcan_huodong)+ str);
			                        return map;
			                    }
									
									};
							ShareApplication.requestQueue.add(stringRequest);
		    super.run();
	 
	  }

	public  boolean parseJson(String json)  throws Exception
	{
			JSONObject jsonobj = new JSONObject(json);
			if(jsonobj.has("code"))
			{
			 int result =jsonobj.getInt("code");
			if(result!=1)
			return false;
			}
			// Read before the table is cleared, so a reply without a "data" array throws and
			// leaves the old rows in place.
			JSONArray jsonay = jsonobj.getJSONArray("data");
			//先删除整个表
			DBHelper.getDBHelper().delete_table_huodongmsg();
			
			// Unlike the area download, an empty array still empties the table, leaving no
			// activities stored.
			int count = jsonay.length();
			for(int i =0;i<count;i++)
			{
				Huodong_item mItem = new Huodong_item();
				JSONObject mjson = jsonay.getJSONObject(i);
				if(mjson.has("id"))
					mItem.id = mjson.getString("id");
				if(mjson.has("title"))
					mItem.title = mjson.getString("title");
				if(mjson.has("type"))
					mItem.type = mjson.getString("type");
					
				
				// An entry that fails to insert is skipped, and the rest are still written.
				try{
					DBHelper.getDBHelper().insertObject(mItem, "huodongmsg");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		return true;					
	}
	
	
}
