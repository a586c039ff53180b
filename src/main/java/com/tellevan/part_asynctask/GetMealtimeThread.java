/*
 * Fetches delivery-time lists for two meal types, lunch and tea, and caches each raw reply in
 * preferences. run makes the two calls one after another through MySSLSocketFactory.getinfo, which
 * returns the reply text directly, so both values are stored before run ends. The static parseJson
 * turns such a reply into Listitem objects.
 */
package com.tellevan.part_asynctask;

import android.content.Context;

import com.tellevan.app.ShareApplication;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Listitem;
import com.tellevan.panzhongcan.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

//送餐时间信息
public class GetMealtimeThread  extends Thread {
	Context mContext;
	String mparttype;
	public GetMealtimeThread(Context context,String parttype) {
		mContext = context;
		mparttype = parttype;
	}
	
	  @Override
	  public void run() {
		  final List<NameValuePair> param;
		  //参数
		  param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("type","lunch"));
			
		    //解析返回结果
		    try {
	            // Each call has its own try, so a failed lunch request is printed and the tea
	            // request still runs; on failure the preference is not written and its previous
	            // value stays.
	            String result = MySSLSocketFactory.getinfo(mContext.getResources().getString(R.string.pyxx_songcan_mealtime), param);
	            if (ShareApplication.debug) {
	                System.out.println("送餐时间lunch:" + result);
	            }
	            if (result != null) {
	            	// Apostrophes become ‘ before caching; a null reply skips this, and setInfo is
	            	// called with null.
	            	result = result.replaceAll("'", "‘");
	            }
	            PerfHelper.setInfo("lunchmealtimeString", result);
	        } catch (Exception e) 
		    {        
		        e.printStackTrace();  
		    }
		    
		    
		    
		    // A separate list with type "tea" hits the same endpoint; its reply goes under
		    // "teamealtimeString" instead of the lunch key.
		    List<NameValuePair> param1 = new ArrayList<NameValuePair>();
			param1.add(new BasicNameValuePair("type","tea"));
			    
		        //解析返回结果
			    try {
		            String result = MySSLSocketFactory.getinfo(mContext.getResources().getString(R.string.pyxx_songcan_mealtime), param1);
		            if (ShareApplication.debug) {
		                System.out.println("送餐时间tea:" + result);
		            }
		            if (result != null) {
		            	result = result.replaceAll("'", "‘");
		            }
		            PerfHelper.setInfo("teamealtimeString", result);
		        } catch (Exception e) 
			    {        
			        e.printStackTrace();  
			    }
		    // No Runnable was given to this thread, so Thread.run adds nothing.
		    super.run();
	 
	  }

	public static List<Listitem> parseJson(String json)  throws Exception
	{
		List<Listitem> list = new ArrayList<Listitem>();
			JSONObject jsonobj = new JSONObject(json);
			// An absent code is success and any other present value returns null; a missing "data"
			// array throws.
			if(jsonobj.has("code"))
			{int result =jsonobj.getInt("code");
			if(result!=1)
			return null;
			}
			JSONArray jsonay = jsonobj.getJSONArray("data");
			int count = jsonay.length();
			for(int i =0;i<count;i++)
			{
				// The mapping is id to nid, time to title and type to other; e.g.
				// {"id":"2","time":"11:30"} yields nid "2" and title "11:30", with other left
				// unset.
				Listitem mItem = new Listitem();
				JSONObject mjson = jsonay.getJSONObject(i);
				if(mjson.has("id"))
					mItem.nid = mjson.getString("id");
				if(mjson.has("time"))
					mItem.title = mjson.getString("time");
				if(mjson.has("type"))
					mItem.other = mjson.getString("type");
				
				
				list.add(mItem);
			}
		
		return list;					
	}
}
