/*
 * Downloads the current seller's bank-card record and stores it as the only row of the
 * shangjiabankcard table. run reads the seller id, signs it, and queues a Volley POST. When the
 * reply arrives, the listener replaces apostrophes and calls parseJson. parseJson clears the table
 * and inserts one ShangJiaBankCard built from the reply's "data" object.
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
import com.tellevan.entity.ShangJiaBankCard;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//返回银行卡信息，根据sellerId
public class GetShangJiaBankCardThread  extends Thread {
	public GetShangJiaBankCardThread() {
	}
	
	@Override
	public void run() {
		final List<NameValuePair> param;
		//参数
		param = new ArrayList<NameValuePair>();
		// The seller id is read from preferences key "userroom" at the moment run executes.
		String sellerId = PerfHelper.getStringData("userroom");
		param.add(new BasicNameValuePair("sellerId",sellerId));
		
		// The signed text is the seller id parameter followed by a fixed key, e.g. for seller 42
		// it begins "sellerId=42&key="; changing this format or the key changes every signature
		// sent.
		String ss = "sellerId="+sellerId+"&key=SIGN_KEY_PLACEHOLDER";//密钥
		// The MD5 digest of that text is sent as "sign" beside sellerId, so with platform and
		// mobile the request carries four fields.
		String sign = MD5.MD5Encode(ss);
		param.add(new BasicNameValuePair("sign",sign));
		
		 StringRequest stringRequest = new StringRequest(Method.POST, 
				 ShareApplication.share.getResources().getString(R.string.pyxx_songcan_bankcardmsg),
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                    	try {
	                    		 if(ShareApplication.debug)Log.i("商家银行卡:", response);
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
	                    	 if(ShareApplication.debug)Log.i("请求接口", ShareApplication.share.getResources().getString(R.string.pyxx_songcan_bankcardmsg)+ str);
	                   
	                    return map;
	                    }
						
						};
				// Only queues the request; run returns before the reply is parsed.
				ShareApplication.requestQueue.add(stringRequest);
				super.run();
	
	}
	
	public  boolean parseJson(String json)  throws Exception
	{
			JSONObject jsonobj = new JSONObject(json);
			if(jsonobj.has("code"))
			{
				int result =jsonobj.getInt("code");
				// A code other than 1 returns false and leaves the stored card untouched.
				if(result!=1)
					return false;
			}
			// Here "data" is a single object, not an array; if it is missing, the exception is
			// thrown before the table is cleared, so the old card stays.
			JSONObject mjson = jsonobj.getJSONObject("data");
			//先删除整个旧数据
			DBHelper.getDBHelper().clearFeedTable("shangjiabankcard");
				
				// After clearing, exactly one item is built; if its insert fails the table is left
				// empty. Fields missing from data stay at their defaults.
				ShangJiaBankCard mItem = new ShangJiaBankCard();
				if(mjson.has("id"))
					mItem.id = mjson.getString("id");
				if(mjson.has("name"))
					mItem.name = mjson.getString("name");
				if(mjson.has("address"))
					mItem.address = mjson.getString("address");
				if(mjson.has("number"))
					mItem.number = mjson.getString("number");
				if(mjson.has("phone"))
					mItem.phone = mjson.getString("phone");
				if(mjson.has("isModify"))
					mItem.isModify = mjson.getString("isModify");
				
				try{
					DBHelper.getDBHelper().insertObject(mItem, "shangjiabankcard");
				}catch (Exception e) {
					e.printStackTrace();
				}
		
		return true;					
	}
}
