/*
 * Shows a seller's withdrawable balance and submits a withdrawal amount. The Listitem given to
 * newInstance is kept in parttype, saved into the instance state under a key suffixed with the
 * fragment id, and read back in onCreateView if it was lost. On first view creation findview binds
 * the views, shows the stored applyInfo text and calls getJine to fetch the balance, while onClick
 * posts the typed total as a withdrawal request. Both requests report through mHandler with codes
 * 1003 (balance loaded), 1001 (request accepted) and 1004 (failure). The parse methods leave the
 * balance in money and any server message in msgs for the handler to show, and onResume shows the
 * stored card number and sets what tapping the card row does.
 */
package com.tellevan.shangjia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Listitem;
import com.tellevan.entity.ShangJiaBankCard;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.part_activiy.SimpleBackPage;
import com.utils.PerfHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class Sj_TixianFragment extends Fragment implements View.OnClickListener{

	private static final String KEY_CONTENT = "SettingFragment:parttype";
	public static Sj_TixianFragment newInstance(Listitem item){
		Sj_TixianFragment tf=new Sj_TixianFragment();
		tf.init(item);
		return tf;
	}
	public void init(Listitem item){
		this.parttype=item;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key includes getId() so several instances in one activity keep separate saved items;
		// onCreateView reads with the same key, so the fragment must get the same id after
		// restore.
		outState.putSerializable(KEY_CONTENT+getId(), parttype);
		super.onSaveInstanceState(outState);
	}
	View main_view;
	Context mContext;
	Listitem parttype;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// Restores the item only when newInstance has not already set it.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT+getId())) {
			parttype = (Listitem) savedInstanceState
					.getSerializable(KEY_CONTENT+getId());
		}
		// The layout is inflated once and rewrapped in a new LinearLayout on later calls, because
		// a view can have only one parent.
		if(main_view==null){
			main_view=inflater.inflate(R.layout.user_sj_tixian, null);
			mContext=inflater.getContext();
			containers=new LinearLayout(getActivity());
			containers.addView(main_view);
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
	public void findview(){
    	edittext_1=(EditText)main_view.findViewById(R.id.edittext_1);
    	
    	main_view.findViewById(R.id.btn_user_register_accomplish_register).setOnClickListener(this);
    	
    	text1=(TextView)main_view.findViewById(R.id.text1);
    	text2=(TextView)main_view.findViewById(R.id.text2);
    	text2.setText(PerfHelper.getStringData("applyInfo"));
    	getJine();
	}
	TextView text1;
	TextView text2;
	public void getJine(){
		
		RequestParams params = new RequestParams();
		params.put("sellerId", PerfHelper.getStringData("userroom"));
		// On the first call the field has just been inflated, and after a successful withdrawal it
		// has just been cleared, so this call usually sends an empty total.
		params.put("total", edittext_1.getText().toString().trim());
		// The balance request signs only sellerId plus the key; total is not part of the sign.
		params.put("sign", MD5.MD5Encode("sellerId="+PerfHelper.getStringData("userroom")+"&key=YOUR_SIGN_KEY"));
		MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_apply_yue), params ,  new BaseJsonHttpResponseHandler<String>() {
		    @Override 
		    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
		    	try{
		    		boolean is = parseJson_jine(rawJsonResponse.replaceAll("'", "‘"));
		    		Message message=new Message();
		    		// When the response has no code key, is stays false and what stays 0, which
		    		// mHandler's default branch handles by only closing the dialog.
		    		if(is){
						message.what=1003;
		    		}
					mHandler.sendMessage(message);
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		// A 1004 toast shows msgs; parseJson_jine empties it before parsing, so
		    		// malformed JSON gives an empty toast, while a network failure shows whatever
		    		// msgs held before.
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
				return null;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_register_accomplish_register:
			// The amount is not checked here; the server's code and msg decide whether the request
			// succeeds.
			Utils.showProcessDialog(getActivity(), "正在申请...");
			

			RequestParams params = new RequestParams();
			params.put("sellerId", PerfHelper.getStringData("userroom"));
			params.put("total", edittext_1.getText().toString().trim());
			// Same sign as the balance request, so the total is not covered by it.
			params.put("sign", MD5.MD5Encode("sellerId="+PerfHelper.getStringData("userroom")+"&key=YOUR_SIGN_KEY"));
			MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_apply), params ,  new BaseJsonHttpResponseHandler<String>() {
			    @Override 
			    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
			    	try{
			    		// parseJson stores the msg of a non-1 code in msgs before throwing, so the
			    		// 1004 toast shows the server's reason.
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
					return null;
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 网络请求返回
	 */
		Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs for every code, including 1003 from getJine, which opens no dialog itself.
				Utils.dismissProcessDialog();
	            
				switch (msg.what) {
				case 1003:
					text1.setText("可提现金额"+money);
					break;
				case 1001:
					Utils.showToast("提现申请成功");
					// After a successful request the field is cleared and the balance is fetched
					// again to show the updated amount.
					edittext_1.setText("");
					getJine();
					break;

				case 1004:
					Utils.showToast(msgs);
					break;

				default:
					break;	
				}
			}
			
		};
		@Override
		public void onResume() {
			super.onResume();
			
			try {
				// Runs on each resume so a card edited in the bank card page is shown on return;
				// an empty table or a null isModify throws into the catch, and the row keeps its
				// earlier state.
				ShangJiaBankCard item = DBHelper.getDBHelper().select("shangjiabankcard", ShangJiaBankCard.class, "", 0, 100).get(0);
				if(item!=null){
					((TextView)main_view.findViewById(R.id.text_1)).setText(item.number);
					// Only the value yes lets the row open the bank card page through
					// SimpleActivity; any other value makes a tap show a toast instead.
					if(item.isModify.equals("yes")){
						main_view.findViewById(R.id.setting_item_1).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent() ;
								intent.setClass(mContext,
										SimpleActivity.class);
								Listitem item = new Listitem();
								item.title = "setting";
								intent.putExtra("item", item);
								intent.putExtra("BUNDLE_KEY_PAGE",
										SimpleBackPage.SJBANBANKCARD.getValue());
								startActivity(intent);
							}
						});
					}else{
						main_view.findViewById(R.id.setting_item_1).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.showToast("只支持修改一次，如有需要请联系客服");
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String msgs="";
		String money="";
		public boolean parseJson(String json) throws Exception {	
			boolean hasData = false ;
			JSONObject jsonobj=new JSONObject(json);
			System.out.println(json);
			if(jsonobj.has("code")){
				int code = jsonobj.getInt("code") ;
				if(code == 1){
					hasData = true ;
				}else {
					msgs=jsonobj.getString("msg");
					throw new DataException(jsonobj.getString("msg"));
				}
			}
			return hasData ;
		}
		public boolean parseJson_jine(String json) throws Exception {	
			boolean hasData = false ;
			// Cleared first so a successful balance fetch leaves no old message behind for a later
			// 1004 toast.
			msgs="";
			JSONObject jsonobj=new JSONObject(json);
			if(jsonobj.has("code")){
				int code = jsonobj.getInt("code") ;
				if(code == 1){
					hasData = true ;
					// When code is 1, data must be an object, or getJSONObject throws and
					// onSuccess sends 1004; a missing money key keeps the previous value.
					JSONObject jsons=jsonobj.getJSONObject("data");
					if(jsons.has("money")){
						money=jsons.getString("money");
					}
				}else {
					msgs=jsonobj.getString("msg");
					throw new DataException(jsonobj.getString("msg"));
				}
			}
			return hasData ;
		}
}
