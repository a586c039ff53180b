/*
 * Fetches the first page of up to 20 advert entries with a Volley POST and caches the raw reply
 * text in preferences under "adverString". run builds the parameter list, and the anonymous
 * request's getParams merges it with platform and device-model fields when Volley sends it. The
 * queued request delivers its reply to the listener later, after run has returned. parseJson is a
 * separate static helper that turns such a reply into a list of Listitem objects; run does not
 * call it.
 */
package com.tellevan.part_asynctask;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request.Method;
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
import org.json.JSONArray;
import org.json.JSONObject;

//广告信息
public class GetAdvertThread  extends Thread {
	/**
	 * Supplies the resources used to look up the advert endpoint, both when the request is built
	 * and when getParams logs it.
	 */
	Context mContext;
	String mparttype;
	public GetAdvertThread(Context context,String parttype) {
		mContext = context;
		mparttype = parttype;
	}
	
	  @Override
	  public void run() {
		  // Declared final so the anonymous request can still read it from getParams, which runs
		  // when Volley sends the request.
		  final List<NameValuePair> param;
		  //参数
		  param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("page","1"));
			param.add(new BasicNameValuePair("size","20"));
			
		//解析返回结果
		    StringRequest stringRequest = new StringRequest(Method.POST, 
		    		mContext.getResources().getString(R.string.pyxx_songcan_advert),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	try {
                    		 if(ShareApplication.debug)Log.i("广告返回:", response);
                	            String adver = response;
                	            if (adver != null) {
                	            	// Swaps every ASCII apostrophe for the typographic ‘ before
                	            	// storing, so the cached text never holds a plain single
                	            	// quote; the null check keeps a null reply from throwing here.
                	            	adver = adver.replaceAll("'", "‘");
                	            }
                    		PerfHelper.setInfo("adverString", adver);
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
          
                            // Builds a string like "&page=1&size=20" only for the debug log; the
                            // map is what is actually sent.
                            str =  str + "&" + v.getName() + "=" + v.getValue();
                            map.put(v.getName(), v.getValue());
                        	}
                        	 if(ShareApplication.debug)Log.i("请求接口", mContext.getResources().getString(R.string.pyxx_songcan_advert)+ str);
                       
                        return map;
                    }
							
							};
					// Only enqueues the request; the network call and the listener run later, so
					// run returns before any reply is cached.
					ShareApplication.requestQueue.add(stringRequest);
		    // The thread was built without a Runnable, so Thread.run does nothing here.
		    super.run();
	 
	  }

	public static List<Listitem> parseJson(String json)  throws Exception
	{
		List<Listitem> list = new ArrayList<Listitem>();
			JSONObject jsonobj = new JSONObject(json);
			// A reply without "code" is parsed as success; only a present code other than 1 yields
			// null. A missing "data" array throws out of the method.
			if(jsonobj.has("code"))
			{int result =jsonobj.getInt("code");
			if(result!=1)
			return null;
			}
			JSONArray jsonay = jsonobj.getJSONArray("data");
			int count = jsonay.length();
			for(int i =0;i<count;i++)
			{
				// Keys absent from an entry leave that Listitem field at its default; e.g.
				// {"id":"5","title":"A"} gives nid "5" and title "A", with icon, des, other1 and
				// other unset.
				Listitem mItem = new Listitem();
				JSONObject mjson = jsonay.getJSONObject(i);
				if(mjson.has("id"))
					mItem.nid = mjson.getString("id");
				if(mjson.has("title"))
					mItem.title = mjson.getString("title");
				if(mjson.has("logo"))
					mItem.icon = mjson.getString("logo");
				if(mjson.has("content"))
					mItem.des = mjson.getString("content");
				if(mjson.has("url"))
					mItem.other1 = mjson.getString("url");
				if(mjson.has("isClick"))
					mItem.other = mjson.getString("isClick");
				
				list.add(mItem);
			}
		
		return list;					
	}
}
