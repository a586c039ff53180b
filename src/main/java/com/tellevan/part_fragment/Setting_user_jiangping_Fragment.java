/*
 * Shows the current user's list of JIANGPING entries, fetched page by page from a server, with a
 * button on each row that copies the entry's code to the clipboard. The LoadMoreListFragment base
 * asks getDataFromNet for each page. That method either hands a "FAV_TAG" type to
 * DNDataSource.list_Fav or builds a signed request and passes the reply to parseJson. parseJson
 * turns each element of the reply's "data" array into a JIANGPING, and getListItemview binds one
 * JIANGPING per row. getDataFromDB returns null.
 */
package com.tellevan.part_fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Entity;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Setting_user_jiangping_Fragment extends LoadMoreListFragment<Setting_user_jiangping_Fragment.JIANGPING> {

	RelativeLayout.LayoutParams relal;

	public static BaseFragment<JIANGPING> newInstance(String type, String partType) {
		// The third initType argument is the fixed value "x"; the caller picks only type and
		// partType.
		Setting_user_jiangping_Fragment tf = new Setting_user_jiangping_Fragment();
		tf.initType(type, partType, "x");
		return tf;
	}

	@Override
	public boolean dealClick(JIANGPING item, int position) {
		// Returns true without acting on the tapped item.
		return true;
	}

	@Override
	public void findView() {
		super.findView();
	}

	@Override
	public View getListItemview(View view, final JIANGPING item, final int position) {
		// A recycled row is reused as is, so every view below is rewritten on each bind; otherwise
		// it would keep the previous item's text.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_jianghao, null);
		}
		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView jianghao = (TextView) view.findViewById(R.id.item_haoma);
		TextView time = (TextView) view.findViewById(R.id.item_time);

		title.setText(item.title);
		jianghao.setText(item.code);
		time.setText("到期时间:" + item.due);

		TextView login_out = (TextView) view.findViewById(R.id.login_out);
		// Only the exact values "unused" and "used" have their own label and background. Any other
		// value, including the "" default when the JSON had no status, gets the third label.
		if (item.status.equals("unused")) {
			login_out.setText("复制");
			login_out.setBackgroundResource(R.drawable.yuanjiao_chengse_bg);
		}else if (item.status.equals("used")) {
            login_out.setText("已使用");
            login_out.setBackgroundResource(R.drawable.yuanjiao_huise_bg);
        }else {
            login_out.setText("过期");
            login_out.setBackgroundResource(R.drawable.yuanjiao_huise_bg);
        }

		// The listener is set for every status and captures the current item. Each bind replaces
		// the listener left on a recycled row, so the copied code is always the one shown.
		view.findViewById(R.id.login_out).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is android.content.ClipboardManager, whose setText puts plain text on the
				// clipboard.
				ClipboardManager copy = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(item.code);
				Utils.showToast("已将奖号复制到剪贴板");
			}
		});
		return view;
	}

	@Override
	public void addListener() {
		super.addListener();
	}

	/**
	 * Every field starts as "" and parseJson only overwrites the keys it finds. Missing keys
	 * therefore leave empty strings, not null, which the status.equals checks in getListItemview
	 * depend on.
	 */
	class JIANGPING extends Entity {
		
		public String id = "";
		public String price = "";
		public String status = "";
		public String due = "";
		public String creatTime = "";
		public String code = "";
		public String title = "";
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		Data data = null;
		if (oldtype.startsWith("FAV_TAG")) {
			// The prefix is stripped and the rest becomes the list_Fav argument; for example
			// "FAV_TAG12" passes "12".
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("usernameid")));
			// The sign value is the MD5 digest of "userId=<id>&key=" plus a fixed key, using the
			// same stored usernameid as the userId parameter.
			param.add(new BasicNameValuePair("sign", MD5.MD5Encode("userId="+PerfHelper.getStringData("usernameid")+"&key=SIGN_KEY_PLACEHOLDER")));
			param.add(new BasicNameValuePair("page", String.valueOf(page)));
			param.add(new BasicNameValuePair("size", String.valueOf(count)));

			// The endpoint comes from a string resource. A DataException thrown by parseJson
			// propagates out of this method.
			String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_user_jiangping),param);
			data = parseJson(json);
		}
		return data;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		return null;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A reply without "code" counts as success; when present, any value other than 1 aborts
		// with the server's "msg" as the exception text.
		if(jsonobj.has("code")){
			if(jsonobj.getInt("code")!=1){
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// getJSONArray throws if "data" is missing or not an array; an empty array yields an empty
		// list.
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			JIANGPING o = new JIANGPING();
			JSONObject obj = jsonay.getJSONObject(i);
			// Each field is copied only when its key is present. A failure while reading is
			// swallowed, so the item keeps whatever was filled before the failure.
			try {
				if(obj.has("id")){
					o.id = obj.getString("id");
				}
				if(obj.has("price")){
					o.price = obj.getString("price");
				}
				if(obj.has("status")){
					o.status = obj.getString("status");
				}
				if(obj.has("due")){
					o.due = obj.getString("due");
				}
				if(obj.has("creatTime")){
					o.creatTime = obj.getString("creatTime");
				}
				if(obj.has("code")){
					o.code = obj.getString("code");
				}
				if(obj.has("title")){
					o.title = obj.getString("title");
				}
			} catch (Exception e) {
			}
			// Every array element is added, even one that failed part way through.
			data.list.add(o);
		}
		return data;
	}

}
