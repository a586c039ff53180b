/*
 * Lets a seller enter or edit a bank card record in four text fields and posts it to a server.
 * When the view is first built, findview fills the fields from the first locally stored
 * shangjiabankcard row and keeps that row in item, so a later submit carries its id. onClick
 * checks that no field is blank, shows a progress dialog and posts the fields with an MD5 sign.
 * The response callback runs parseJson and passes a 1001 or 1004 code to mHandler, which closes
 * the dialog and reports the result on the main thread.
 */
package com.tellevan.shangjia;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.ShangJiaBankCard;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.tellevan.part_asynctask.GetShangJiaBankCardThread;
import com.utils.PerfHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class Sj_BanBankCardFragment extends Fragment implements View.OnClickListener{

	View main_view;
	Context mContext;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// The inflated layout is kept across view recreations; on a repeat call it is taken out of
		// the old wrapper and put into a fresh LinearLayout, since a view can have only one
		// parent.
		if(main_view==null){
			main_view=inflater.inflate(R.layout.user_shangjia_band_bankcard, null);
			mContext=inflater.getContext();
			containers=new LinearLayout(getActivity());
			containers.addView(main_view);
			// Runs only when the layout is first inflated, so the view bindings and the prefill
			// from the database happen once.
			findview();
		}else{
			if(containers!=null){
				containers.removeAllViews();
			}
			containers=new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}
	LinearLayout containers;
	
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private EditText edittext_1;
	private EditText edittext_2;
	private EditText edittext_3;
	private EditText edittext_4;
	public void findview(){
    	edittext_1=(EditText)main_view.findViewById(R.id.edittext_1);
    	edittext_2=(EditText)main_view.findViewById(R.id.edittext_2);
    	edittext_3=(EditText)main_view.findViewById(R.id.edittext_3);
    	edittext_4=(EditText)main_view.findViewById(R.id.edittext_4);
    	main_view.findViewById(R.id.btn_user_register_accomplish_register).setOnClickListener(this);
    	
    	try {
			// Takes the first of up to 100 stored rows; if the table is empty, get(0) throws and
			// the catch clears item, so the submit is sent without an id.
			item = DBHelper.getDBHelper().select("shangjiabankcard", ShangJiaBankCard.class, "", 0, 100).get(0);
			if(item!=null){
				edittext_1.setText(item.name);
				edittext_2.setText(item.number);
				edittext_3.setText(item.phone);
				edittext_4.setText(item.address);
			}
		} catch (Exception e) {
			e.printStackTrace();
			item=null;
		}
	}	
	ShangJiaBankCard item;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_register_accomplish_register:
			// All four fields must be non-blank after trimming; otherwise a toast is shown and
			// nothing is sent.
			if(edittext_1.getText().toString().trim().equals("")||
					edittext_2.getText().toString().trim().equals("")||
					edittext_3.getText().toString().trim().equals("")||
					edittext_4.getText().toString().trim().equals("")){
				Utils.showToast("信息填写完整");
				break;
			}
			Utils.showProcessDialog(getActivity(), "正在上传");
			

			RequestParams params = new RequestParams();
			params.put("sellerId", PerfHelper.getStringData("userroom"));
			params.put("name", edittext_1.getText().toString());
			params.put("number", edittext_2.getText().toString());
			params.put("phone", edittext_3.getText().toString());
			params.put("address", edittext_4.getText().toString());
			// id is only sent when a stored card was loaded, so the server gets it for an existing
			// record and not for a first entry.
			if(item!=null){
				params.put("id", item.id);
			}
			// The sign is the MD5 of sellerId, name, number, phone and address in that order,
			// using the untrimmed text, followed by the key; id is not part of it.
			params.put("sign", MD5.MD5Encode("sellerId="+PerfHelper.getStringData("userroom")+
												"&name="+edittext_1.getText().toString()+
												"&number="+edittext_2.getText().toString()+
												"&phone="+edittext_3.getText().toString()+
												"&address="+edittext_4.getText().toString()+"&key=YOUR_SIGN_KEY"));
			MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_xiugai_bankcardmsg_update), params ,  new BaseJsonHttpResponseHandler<String>() {
			    @Override 
			    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
			    	try{
			    		// Single quotes are swapped for a full-width quote before parsing; a parse
			    		// error or a non-1 code throws into the catch, which sends 1004.
			    		boolean is = parseJson(rawJsonResponse.replaceAll("'", "‘"));
			    		Message message=new Message();
			    		if(is){
							message.what=1001;
			    		}else{
							message.what=1004;
			    		}
						mHandler.sendMessage(message);
			    	}catch(Exception e){
			    		e.printStackTrace();
			    		mHandler.sendEmptyMessage(1004);
			    	}
			    }
			    @Override 
			    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, String errorResponse) {
		    		mHandler.sendEmptyMessage(1004);
			    }

				@Override
				protected String parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					// Returning null leaves the typed response unused; onSuccess reads only
					// rawJsonResponse.
					return null;
				}
			});
			break;
		default:
			break;
		}
	}

	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes close the progress dialog opened in onClick.
			Utils.dismissProcessDialog();
            
			switch (msg.what) {
			case 1001:
				// On success the card is fetched again in the background and the hosting activity
				// is closed.
				new GetShangJiaBankCardThread().start();
				Utils.showToast("成功");
				getActivity().finish();
				
				break;

			case 1004:
				Utils.showToast("失败");
				break;

			default:
				break;	
			}
		}
		
	};
	/**
	 * Returns true for code 1 and throws DataException carrying msg for any other code. It returns
	 * false when the response has no code key at all, which onSuccess maps to 1004.
	 */
	public boolean parseJson(String json) throws Exception {	
		boolean hasData = false ;
		JSONObject jsonobj=new JSONObject(json);
		if(jsonobj.has("code")){
			int code = jsonobj.getInt("code") ;
			if(code == 1){
				hasData = true ;
			}else {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		return hasData ;
	}
}
