/*
 * Shows the signed-in user's coupons as a paged list and lets the user pick one. For each page,
 * getDataFromNet sends the user id, page, size and stored location to the coupon endpoint. It adds
 * a type and availability filter unless part_item's title is "setting". parseJson then turns each
 * element of the response's "data" array into a Listitem, and getListItemview renders its type,
 * price, expiry and status. findView must run before getDataFromNet and dealClick because it loads
 * part_item from the "item" argument. Tapping a coupon hands it back to the calling activity with
 * result code 101 and closes that activity, except in "setting" mode.
 */
package com.tellevan.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class MyCouponListFragment extends LoadMoreListFragment<Listitem> {
	DecimalFormat xiaoshudian;
	ColorStateList csl_r,csl_n;
	public static BaseFragment<Listitem> newInstance(String type,String parttype){
		MyCouponListFragment tf = new MyCouponListFragment();
		tf.initType(type, parttype, "");
		return tf;
	}
    /**
     * The filter passed in as the "item" argument: a title of "setting" means browse only,
     * otherwise its title and des are sent as the "type" and "available" filters.
     */
    Listitem part_item;
	private String part_name;
	HashMap<String, List<Listitem>> listhash ;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams relal;
	RelativeLayout.LayoutParams mLa;
	View headview;
	Handler bar_ani_hanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};
	TextView[] tags=new TextView[5];
	@Override
	public void findView(){
		super.findView();
		part_item=(Listitem) getArguments().getSerializable("item");
		xiaoshudian=new DecimalFormat("#.##");
		listhash=new HashMap<String, List<Listitem>>();
		csl_r=getResources().getColorStateList(R.color.list_item_title_r);
		csl_n=getResources().getColorStateList(R.color.list_item_title_n);
		
		// Sizes scale from the stored screen width with integer division; for a width of 1080 the
		// head is 1080*330/640 = 556 high and the icon is 1080*160/640 = 270 square.
		int h=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*330/640);
		mHead_Layout=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,h);

		int w=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*160/640);
		h=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*160/640);
		mIcon_Layout=new LinearLayout.LayoutParams(w,h);
		mLa=new RelativeLayout.LayoutParams(w,h);
		frla=new LinearLayout.LayoutParams(w,h);
		
		
		// These use a 480 base instead of 640, so a width of 1080 gives 270 by 207.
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
		// A recycled row view is reused and only inflated when none is given, so every field below
		// must be set again for each item.
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_youhuijuan, null);
		}
		TextView title=(TextView) view.findViewById(R.id.listitem_title);
		TextView date=(TextView) view.findViewById(R.id.listitem_date);
		TextView jiage=(TextView) view.findViewById(R.id.listitem_size);
		TextView zhuangtai=(TextView) view.findViewById(R.id.listitem_zhuangtai);
		View listitem_is=view.findViewById(R.id.listitem_is);
		
		jiage.setText(item.preferential);
		date.setText("有效期至:"+item.u_date);
		// Only the three known type codes set a title; any other code leaves the title text the
		// recycled view already had.
		if(item.title.equals("tea")){
			
			title.setText("下午茶"+item.preferential+"元优惠劵");

		}else if(item.title.equals("lunch")){
			
			title.setText("午餐"+item.preferential+"元优惠劵");

		}
		else if(item.title.equals("all")){
			
			title.setText("通用"+item.preferential+"元优惠劵");

		}
		// The status code selects both the label and the badge drawable; an unknown status leaves
		// both as the reused view had them.
		if(item.des.equals("unused")){
			zhuangtai.setText("未使用");
			listitem_is.setBackgroundResource(R.drawable.list_item_yhj_y);
		}else if(item.des.equals("used")){
			
			listitem_is.setBackgroundResource(R.drawable.list_item_yhj_w);
			zhuangtai.setText("已使用");
		}else if(item.des.equals("pastdue")){
			listitem_is.setBackgroundResource(R.drawable.list_item_yhj_g);
			zhuangtai.setText("已过期");
		}
		
		return view;
	}
	public String convert(String value) {
		// Rounds half up to two decimals, so "3.456" gives "3.46" and "2.5" gives "2.50"; text
		// that is not a number throws NumberFormatException.
		BigDecimal   b   =   new   BigDecimal(value);  
		return b.setScale(2,   BigDecimal.ROUND_HALF_UP).toString(); 
	}
	public void getDistance(Listitem item) {
	}
	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is offered only for types starting with "FAV_TAG".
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
								// List positions count header rows, so one header and position 3
								// remove adapter index 2; the local row is then deleted by the
								// item's n_mark.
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
					// Consumed, so the item click does not also pick the coupon.
					return true;
				}
			});
		}
	}
	// 选中优惠券后将其返回给调用页面
	@Override
	public boolean dealClick(Listitem item, int position) {
		    // Nothing is returned to the caller when the list is empty, the item is null or the
		    // fragment is in "setting" mode.
		    if(mlistAdapter==null||mlistAdapter.datas.size()<=0||item==null||part_item.title.equals("setting")){
		    	return false;
		    }else{
		    	Intent intent=new Intent();
		    	intent.putExtra("item", item);
		    	// The caller receives result code 101 with the chosen coupon under "item".
		    	getActivity().setResult(101, intent);
		    	getActivity().finish();
		    	return true;
		    }
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// The header is inflated once and cached, and both getListHeadview overloads return the
		// same view.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(R.layout.listhead,
					null);

		}
		return headview;
	}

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
		// A "code" other than 1 posts message 1004 and returns an empty Data; a response with no
		// "code" is treated as success, and a missing "data" array throws out of this method.
		if (jsonobj.has("code") && jsonobj.getInt("code")!=1) {
			mHandler.sendEmptyMessage(1004);
		}else{
			JSONArray jsonay = jsonobj.getJSONArray("data");
			
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = jsonay.getJSONObject(i);
				
				// An error on any field skips that item's remaining fields, but the item is still
				// added to the list.
				try{
					//有效期
					if (obj.has("due")) {
						o.u_date =obj.getString("due");
					}
					//状态
					if (obj.has("status")) {
						o.des = obj.getString("status");
					}
					//优惠卷种类
					if (obj.has("type")) {
						o.title = obj.getString("type");
					}
					//金额
					if (obj.has("price")) {
						o.preferential= obj.getString("price");
					}
					if (obj.has("id")) {
						o.nid=obj.getString("id");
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
		// "log" and "dim" carry the stored longitude and latitude strings; page and size come from
		// the caller's paging.
		param.add(new BasicNameValuePair("userId",PerfHelper.getStringData("usernameid")));
		param.add(new BasicNameValuePair("page", page + ""));
		param.add(new BasicNameValuePair("size", count  + ""));
	    param.add(new BasicNameValuePair("log", PerfHelper.getStringData("p_location_long")));
			param.add(new BasicNameValuePair("dim", PerfHelper.getStringData("p_location_la")));
		if(!part_item.title.equals("setting")){
			param.add(new BasicNameValuePair("type", part_item.title));
			param.add(new BasicNameValuePair("available", part_item.des));
		}
		
		//提交参数给服务器，进行通信
		String json = MySSLSocketFactory.getinfo(this
				.getResources().getString(R.string.pyxx_songcan_coupon), param);

		if (json != null && !json.equals("")) {

			// Every ASCII apostrophe in the response is replaced with a typographic quote before
			// parsing.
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
}
