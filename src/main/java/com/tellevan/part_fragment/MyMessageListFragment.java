/*
 * Shows the signed-in user's messages as a paged list. For each page, getDataFromNet sends the
 * user id, page, size and stored location to the message endpoint. parseJson copies each "data"
 * element's createTime, content and title into a Listitem's u_date, des and title, and
 * getListItemview displays them as received. Clicking a message opens nothing. For types starting
 * with "FAV_TAG", a long press offers to delete the entry from the adapter and from the local
 * "listitemfa" table.
 */
package com.tellevan.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.panzhongcan.R;
import com.utils.PerfHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageListFragment extends LoadMoreListFragment<Listitem> {
	DecimalFormat xiaoshudian;
	ColorStateList csl_r,csl_n;
	public static BaseFragment<Listitem> newInstance(String type,String parttype){
		MyMessageListFragment tf = new MyMessageListFragment();
		tf.initType(type, parttype, "");
		return tf;
	}
	private String part_name;
	HashMap<String, List<Listitem>> listhash ;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams relal;
	RelativeLayout.LayoutParams mLa;
	@Override
	public void findView(){
		super.findView();
		xiaoshudian=new DecimalFormat("#.##");
		listhash=new HashMap<String, List<Listitem>>();
		csl_r=getResources().getColorStateList(R.color.list_item_title_r);
		csl_n=getResources().getColorStateList(R.color.list_item_title_n);
		
		// Sizes scale from the stored screen width with integer division; a width of 1080 gives a
		// 556 high head and 270 square icons.
		int h=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*330/640);
		mHead_Layout=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,h);

		int w=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*160/640);
		h=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*160/640);
		mIcon_Layout=new LinearLayout.LayoutParams(w,h);
		mLa=new RelativeLayout.LayoutParams(w,h);
		frla=new LinearLayout.LayoutParams(w,h);
		
		
		// These use a 480 base, so a width of 1080 gives 270 by 207.
		w=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480);
		 h=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*92/480);
		relal=new RelativeLayout.LayoutParams(w,h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin=10;
		
		// A failed lookup is only printed, leaving part_name null.
		try {
			part_name = DBHelper.getDBHelper().select("part_list",
					"part_name", "part_sa=?",
					new String[] { mOldtype });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row view is reused, and all three fields are overwritten for each item.
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_zixun, null);
		}
		TextView title=(TextView) view.findViewById(R.id.listitem_title);
		TextView des=(TextView) view.findViewById(R.id.listitem_des);
		TextView date=(TextView) view.findViewById(R.id.listitem_date);
		
		title.setText(item.title);
		des.setText(item.des);
		date.setText(item.u_date);
		return view;
	}
	public String convert(String value) {
		// Rounds half up to two places, e.g. "7.125" gives "7.13"; a non-numeric value throws
		// NumberFormatException.
		BigDecimal   b   =   new   BigDecimal(value);  
		return b.setScale(2,   BigDecimal.ROUND_HALF_UP).toString(); 
	}
	public void getDistance(Listitem item) {
	}
	@Override
	public void addListener() {
		super.addListener();
		// Deletion by long press is offered only for types starting with "FAV_TAG".
		if(mOldtype.startsWith("FAV_TAG")){
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final Listitem li =(Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The header count is subtracted because list positions include
								// header rows; the local row is then removed by n_mark.
								mlistAdapter.datas.remove(position - mListview.getHeaderViewsCount());
								mlistAdapter.notifyDataSetChanged();
								DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[]{li.n_mark});
								return;
							}
						})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).show();
					// Returning false leaves the long press unconsumed, so the list may also treat
					// it as a normal click when the finger lifts.
					return false;
				}
			});
		}
	}
	@Override
	public boolean dealClick(Listitem item, int position) {
		// Only reports whether a click had data to act on; it starts nothing.
		return mlistAdapter != null && mlistAdapter.datas.size() > 0 && item != null;
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// The header is inflated once, cached in headview and shared by both overloads.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(R.layout.listhead,
					null);

		}
		return headview;
	}

	View headview;


	@Override
	public View getListHeadview(Listitem obj) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(R.layout.listhead,
					null);

		}
		return headview;
	}

	@Override
	public Data parseJson(String json)throws Exception{
		Data data = new Data();
		
		JSONObject jsonobj = new JSONObject(json);
		// A "code" other than 1 posts message 1004 and yields an empty Data; without "code" the
		// "data" array must be present or this throws.
		if (jsonobj.has("code") && jsonobj.getInt("code")!=1) {
			mHandler.sendEmptyMessage(1004);
		}else{
			JSONArray jsonay = jsonobj.getJSONArray("data");
			
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = jsonay.getJSONObject(i);
				
				// A failure on one field skips the rest of that item, but the item is still added.
				try{
					//时间
					if (obj.has("createTime")) {
						o.u_date=obj.getString("createTime");
					}
					//内容
					if (obj.has("content")) {
						o.des = obj.getString("content");
					}
					//标题
					if (obj.has("title")) {
						o.title= obj.getString("title");
					}
   
					
				}catch (Exception e) {
				}
				o.getMark();
				
				data.list.add(o);
            
			}
	}
		return data;
	}
	@Override
	public Data getDataFromDB(String oldtype, int page, int count,
			String parttype) throws Exception {

		return null;
	
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		//创建 一个数组列表，用来保存键值对
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// No type or availability filter is sent; "log" and "dim" carry the stored longitude and
		// latitude.
		param.add(new BasicNameValuePair("userId",PerfHelper.getStringData("usernameid")));
		param.add(new BasicNameValuePair("page", page + ""));
		param.add(new BasicNameValuePair("size", count  + ""));
	    param.add(new BasicNameValuePair("log", PerfHelper.getStringData("p_location_long")));
			param.add(new BasicNameValuePair("dim", PerfHelper.getStringData("p_location_la")));
		//提交参数给服务器，进行通信
		String json = MySSLSocketFactory.getinfo(this
				.getResources().getString(R.string.pyxx_songcan_getmessage), param);

		if (json != null && !json.equals("")) {

			// ASCII apostrophes are swapped for a typographic quote before the text is parsed.
			json = json.replaceAll("'", "‘");

		}
		if (ShareApplication.debug) {
			System.out.println("订单列表:" + json);
		}
		Data data=parseJson(json);
		
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * Every message, whatever its "what" value, is received and ignored.
	 */
	Handler bar_ani_hanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			default:
				break;
			}
		};
	};
	TextView[] tags=new TextView[5];
	
}
