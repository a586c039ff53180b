/*
 * Shows a seller's withdrawal records as a paged list on top of LoadMoreListFragment, which calls
 * getDataFromNet for each page and getListItemview for each row. A page is fetched through
 * MySSLSocketFactory.getinfo with the seller id, an MD5 sign, the page and the size, and the JSON
 * reply is parsed into Tixian records. When the type starts with FAV_TAG, pages come from
 * DNDataSource.list_Fav instead, and a long press offers to delete a row.
 */
package com.tellevan.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Entity;
import com.tellevan.entity.Listitem;
import com.tellevan.exceptions.DataException;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Setting_sj_tixianliusui_Fragment extends
		LoadMoreListFragment<Setting_sj_tixianliusui_Fragment.Tixian> {

	RelativeLayout.LayoutParams	relal;
	@Override
	public boolean dealClick(Tixian item, int position) {
		// Returns true for every row without acting on it.
		return true;
	}

	@Override
	public void findView() {
		super.findView();
		
	}

	public static BaseFragment<Tixian> newInstance(String categoryid, String searchtext) {
		Setting_sj_tixianliusui_Fragment myf = new Setting_sj_tixianliusui_Fragment();
		myf.initType(categoryid, searchtext, "x");

		return myf;
	}

	@Override
	public View getListItemview(View view, Tixian item, int position) {

		// Inflates only when no recycled view is passed in; a reused row is simply refilled below.
		if (view == null) {

			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_tixianliusui,
					null);
		}
		 TextView text1=(TextView) view.findViewById(R.id.text_1);
		 TextView text2=(TextView) view.findViewById(R.id.text_2);
		 TextView text3=(TextView) view.findViewById(R.id.text_3);
		 TextView text4=(TextView) view.findViewById(R.id.text_4);
		 TextView text5=(TextView) view.findViewById(R.id.text_5);
		 TextView text6=(TextView) view.findViewById(R.id.text_6);
		 
		text1.setText(item.createTime);
		text2.setText(item.tax);
		text3.setText(item.total);
		text4.setText(item.money);
		text5.setText(item.number);
		
		// Any status other than unhandle, including an empty one, is shown as handled.
		if(item.status.equals("unhandle")){
			text6.setText("待处理");
		}else{
			text6.setText("已处理");
		}
		return view;
	}
	@Override
	public void addListener() {
		
		super.addListener();
		// Long-press delete is set up only for the FAV_TAG type; the regular withdrawal list gets
		// no long-click handler.
		if(mOldtype.startsWith("FAV_TAG")){
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
						final	Listitem li=(Listitem) parent.getItemAtPosition(position);
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Adapter indexes exclude the list headers, so the header count is
						// subtracted from the clicked position; the row is then also deleted from
						// table listitemfa by its n_mark.
						mlistAdapter.datas.remove(position-mListview.getHeaderViewsCount());
						mlistAdapter.notifyDataSetChanged();
						DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[]{li.n_mark});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
					builder.show();
					
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
	}
	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		Data data=null;
		
		// A FAV_TAG prefix selects local favorites, with the prefix stripped to get their type;
		// otherwise the page is fetched from the server.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav( oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("sellerId", PerfHelper.getStringData("userroom")));
			// sign is the MD5 of the string sellerId=<userroom>&key=<key>, so it has to use the
			// same userroom value sent as sellerId.
			param.add(new BasicNameValuePair("sign", MD5
					.MD5Encode("sellerId=" + PerfHelper.getStringData("userroom") + "&key=SIGN_KEY_PLACEHOLDER")));
			param.add(new BasicNameValuePair("page", page + ""));
			param.add(new BasicNameValuePair("size", count + ""));

			String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_sj_txls),
					param);
			
			data = parseJson(json);
		}

		return data;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count,
			String parttype) throws Exception {
		// There is no local source: every call returns null.
		return null;
	}
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A code other than 1 becomes a DataException carrying msg; a reply without a code is
		// accepted and parsed.
		if (jsonobj.has("code")) {
			if (jsonobj.getInt("code") != 1) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		
		for (int i = 0; i < count; i++) {
			Tixian o = new Tixian();
			JSONObject obj = jsonay.getJSONObject(i);
				
			// One try covers all fields, so a failing field stops reading that record, but the
			// record is still added with the fields read so far and the rest left empty.
			try {
				if (obj.has("name")) {
					o.name = obj.getString("name");
				}
				if (obj.has("number")) {
					o.number = obj.getString("number");

				}
				if (obj.has("phone")) {
					o.phone= obj.getString("phone");

				}
				if (obj.has("address")) {
					o.address = obj.getString("address");
				}
				if (obj.has("tax")) {
					o.tax = obj.getString("tax");

				}
				if (obj.has("money")) {
					o.money = obj.getString("money");

				}
				if (obj.has("total")) {
					o.total = obj.getString("total");

				}
				if (obj.has("sellerName")) {
					o.sellerName = obj.getString("sellerName");

				}
				if (obj.has("status")) {
				
					o.status = obj.getString("status");
				}
				if (obj.has("createTime")) {
					o.createTime = obj.getString("createTime");
				}
			} catch (Exception e) {
			}

			data.list.add(o);
		}
		return data;
	}
	
	
	/**
	 * One withdrawal record. Every field starts as an empty string, so a missing JSON key shows as
	 * blank rather than null.
	 */
	class Tixian extends Entity {
		public String name = "";
		public String number = "";
		public String phone = "";
		public String address = "";
		public String tax = "";
		public String money = "";
		public String total = "";
		public String sellerName = "";
		public String status = "";
		public String createTime = "";
	}
	
}
