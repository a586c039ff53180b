/*
 * Downloads the area, business and building hierarchy for the stored city and rewrites the area,
 * business and buildings tables from it. The AsyncTask's doInBackground only calls run, which
 * enqueues a Volley POST and returns at once, so the task finishes before any data arrives.
 * Parsing and all database writes happen later, in the request's response listener. parseJson
 * walks the reply three levels deep, areas containing businesses containing buildings, writing one
 * row per object into the matching table.
 */
package com.tellevan.part_asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.AreaItem;
import com.tellevan.entity.BuildingsItem;
import com.tellevan.entity.BusinessItem;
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

//区域信息下载线程，下载完存到数据库表中
public class GetBusinesMsgThread extends AsyncTask<Void, Void, HashMap<String, Object>>{
	/**
	 * Used only to look up the endpoint string resource.
	 */
	Context mContext;
	String mparttype;
	public GetBusinesMsgThread(Context context,String parttype) {
		mContext = context;
		mparttype = parttype;
	}
	
	  public void run() {
		//参数
		 final  List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The city number comes from preferences key "p_city_no" and is read once, when run
		// executes, not when Volley sends the request.
		param.add(new BasicNameValuePair("cityId",PerfHelper.getStringData("p_city_no")));
		
		//解析返回结果
		    StringRequest stringRequest = new StringRequest(Method.POST, 
		    		mContext.getResources().getString(R.string.pyxx_songcan_business_v2),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	try{
                            if(ShareApplication.debug)Log.i("区域返回:", response);
                	        
            		        // The boolean result is ignored; a JSON error thrown partway through
            		        // lands in the catch below and leaves whatever rows were already
            		        // written.
            		        parseJson(response);//解析返回的数据
            		        
									} catch (Exception e) {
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
                        	 if(ShareApplication.debug)Log.i("请求接口", mContext.getResources().getString(R.string.pyxx_songcan_business_v2)+ str);
                       
                        return map;
                    }
							
							};
					ShareApplication.requestQueue.add(stringRequest);
	       
	  }

	public boolean parseJson(String json) throws Exception
	{
			JSONObject jsonobj = new JSONObject(json);
			// An absent code counts as success; any present value other than 1 returns false
			// before the tables are touched.
			if(jsonobj.has("code")){
			 int result =jsonobj.getInt("code");
			
			 if(result!=1)
			return false;
			}
			JSONArray jsonay = jsonobj.getJSONArray("data");
			int count = jsonay.length();
			
			//没有数据时不清空数据库，继续用旧数据
			if(count >0){
				// All three tables are wiped together, so a non-empty reply replaces the whole
				// hierarchy rather than merging into it.
				DBHelper.getDBHelper().clearFeedTable("area");
				DBHelper.getDBHelper().clearFeedTable("business");
				DBHelper.getDBHelper().clearFeedTable("buildings");
			}
			
			
			for(int i =0;i<count;i++)
			{
				AreaItem areaItem = new AreaItem();
				JSONObject mjson = jsonay.getJSONObject(i);
				if(mjson.has("id"))
					areaItem.id = mjson.getString("id");
				if(mjson.has("name"))
					areaItem.name = mjson.getString("name");
				if(mjson.has("word"))
					areaItem.word = mjson.getString("word");
				if(mjson.has("cityId"))
					areaItem.cityId = mjson.getString("cityId");
				if(mjson.has("cityName"))
					areaItem.cityName = mjson.getString("cityName");
				
				
				// The id is quoted by doubling single quotes, e.g. id a'b becomes the condition
				// id='a''b'. A null id turns into the text "null" through String.valueOf.
				long count_pre = DBHelper.getDBHelper().counts("area", "id='"+String.valueOf(areaItem.id).replace("'", "''")+"'");
				// Since the tables were just cleared, a match here can only come from an id
				// repeated earlier in the same reply; deleting first lets the later entry replace
				// the earlier one, e.g. two areas with id "3" leave one row holding the second.
				if(count_pre > 0)
				{
					
					DBHelper.getDBHelper().delete("area", "id=?", new String []{areaItem.id});
						try {
							DBHelper.getDBHelper().insertObject(areaItem, "area");
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				else 
				{
					// A failed insert is only printed, and the loop goes on to this area's
					// businesses and then the next area.
					try {
						DBHelper.getDBHelper().insertObject(areaItem, "area");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Businesses are read only from inside their area object, but the areaId stored is
				// the one sent in the business entry, not the enclosing area's id.
				if(mjson.has("business"))
				{
					JSONArray	business_jsonay=mjson.getJSONArray("business");
					int b_size = business_jsonay.length();
					for(int z =0;z<b_size;z++)
					{
						JSONObject b_json = business_jsonay.getJSONObject(z);
						BusinessItem businessItem = new BusinessItem();
						if(b_json.has("id"))
							businessItem.id = b_json.getString("id");
						if(b_json.has("name"))
							businessItem.name = b_json.getString("name");
						if(b_json.has("areaId"))
							businessItem.areaId = b_json.getString("areaId");
						if(b_json.has("areaName"))
							businessItem.areaName = b_json.getString("areaName");
						if(b_json.has("word"))
							businessItem.word = b_json.getString("word");
						if(b_json.has("cityId"))
							businessItem.cityId = b_json.getString("cityId");
						if(b_json.has("cityName"))
							businessItem.cityName = b_json.getString("cityName");
							if(b_json.has("isOpenLunch"))
								businessItem.isOpenLunch = b_json.getString("isOpenLunch");
					
						
						// Same delete-then-insert rule as for areas, so a business id repeated
						// anywhere in the reply keeps its last occurrence.
						long business_count_pre = DBHelper.getDBHelper().counts("business", "id='"+String.valueOf(businessItem.id).replace("'", "''")+"'");
						if(business_count_pre > 0)
						{
							
							 DBHelper.getDBHelper().delete("business", "id=?", new String []{businessItem.id});
								try {
									DBHelper.getDBHelper().insertObject(businessItem, "business");
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
						else 
						{
							try {
								DBHelper.getDBHelper().insertObject(businessItem, "business");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						
						
						// Buildings are nested inside each business and stored the same way;
						// businessId comes from the building entry itself.
						if(b_json.has("buildings"))
						{
							JSONArray	buildings_jsonay=b_json.getJSONArray("buildings");
							int bs_size = buildings_jsonay.length();
							for(int y =0;y<bs_size;y++)
							{
								JSONObject bs_json = buildings_jsonay.getJSONObject(y);
								BuildingsItem buildingsItem = new BuildingsItem();
								if(bs_json.has("id"))
									buildingsItem.id = bs_json.getString("id");
								if(bs_json.has("name"))
									buildingsItem.name = bs_json.getString("name");
								if(bs_json.has("word"))
									buildingsItem.word = bs_json.getString("word");
								if(bs_json.has("businessId"))
									buildingsItem.businessId = bs_json.getString("businessId");
								if(bs_json.has("businessName"))
									buildingsItem.businessName = bs_json.getString("businessName");							
								
								long b_count_pre = DBHelper.getDBHelper().counts("buildings", "id='"+String.valueOf(buildingsItem.id).replace("'", "''")+"'");
								if(b_count_pre > 0)
								{
									
									 DBHelper.getDBHelper().delete("buildings", "id=?", new String []{buildingsItem.id});
										try {
											DBHelper.getDBHelper().insertObject(buildingsItem, "buildings");
										} catch (Exception e) {
											e.printStackTrace();
										}
								}
								else 
								{
									try {
										DBHelper.getDBHelper().insertObject(buildingsItem, "buildings");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								
							}
																				
							
						}
						
						
					}
					
					
				}
				
				
			}
		
		return true;					
	}

	/**
	 * Returns null with no result to post; run only queues the request, so this background step
	 * ends almost at once.
	 */
	@Override
	protected HashMap<String, Object> doInBackground(Void... params) {
		run(); 
		return null;
	}
	
}
