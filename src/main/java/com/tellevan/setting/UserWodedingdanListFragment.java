/*
 * Shows the signed-in user's orders, paged from the server, one row per order with its status,
 * total, times and the dishes it holds. getDataFromNet posts the user id, page, size and stored
 * coordinates, and parseJson turns the reply into order rows while filling listhash with each
 * order's dishes keyed by order id. getListItemview later reads listhash to build the nested dish
 * views, so an order must be parsed before its row is bound. A delete button on some rows runs
 * DeletekAsync, which posts the order id and, on code 1, removes that order from mData and
 * refreshes the adapter.
 */
package com.tellevan.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.Login_dailog_Activity;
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

public class UserWodedingdanListFragment  extends LoadMoreListFragment<Listitem>{
	private  String part_name;
	/**
	 * Creates the fragment and hands both strings to initType before it is attached; the third
	 * argument is always empty.
	 */
	public static BaseFragment<Listitem> newInstance(String type,String partType) {

		UserWodedingdanListFragment tf = new UserWodedingdanListFragment();
		tf.initType(type,partType,"");
		return tf;
	}
	protected ImageLoader imageLoader ;
	DisplayImageOptions options;
	/**
	 * Has no message cases, so every message falls to the empty default branch.
	 */
	Handler bar_ani_hanHandler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};
	TextView[] tags = new TextView[5];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		// Chooses the order-list layout before delegating to the base onCreateView, which returns
		// the view.
		layout_id = R.layout.list_loadmoresinglerlist_dingdan;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}


	View  headview;
	@Override
	public void findView() {
		super.findView();
		// The title row is shown only when mParttype is exactly "main"; any other value hides it.
		if(mParttype.equals("main")){
			mMain_layout.findViewById(R.id.title_item).setVisibility(View.VISIBLE);
		}else{
			mMain_layout.findViewById(R.id.title_item).setVisibility(View.GONE);
		}
		// resetViewBeforeLoading clears a recycled ImageView so it does not show the previous
		// row's picture while loading. RGB_565 uses two bytes per pixel. The fade-in lasts 1000
		// ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000))
				.build();
		imageLoader = ImageLoader.getInstance();
		xiaoshudian = new DecimalFormat( "#.##" );
		listhash=new HashMap<>();


		csl_r = this.getResources().getColorStateList(R.color.list_item_title_r);
		csl_n = this.getResources().getColorStateList(R.color.list_item_title_n);
		// Sizes scale from a 640-pixel design width by integer math: on a 720-pixel-wide phone the
		// header is 720*330/640 = 371 and the icon is 720*160/640 = 180 square.
		int height=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*330/640;
		mHead_Layout = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);

		int width=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*160/640;
		height=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*160/640;
		mIcon_Layout = new LinearLayout.LayoutParams(width,height);
		mLa = new RelativeLayout.LayoutParams(width,height);
		frla=new LinearLayout.LayoutParams(width,height);




		// These use a 480-pixel basis: at 720 wide the box is 720*120/480 = 180 by 720*92/480 =
		// 138, pinned to the parent's right edge with a 10-pixel margin.
		width=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480;
		height=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*92/480;
		relal=new RelativeLayout.LayoutParams(width, height);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;

		// Looks up part_name in part_list where part_sa equals mOldtype; on any exception the
		// trace is printed and part_name keeps its previous value.
		try {
			  part_name=DBHelper.getDBHelper().select("part_list", "part_name", "part_sa=?", new String[]{mOldtype});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams mLa;
	RelativeLayout.LayoutParams relal;
	ColorStateList csl_r;
	ColorStateList csl_n;
	/**
	 * Maps order id to that order's dishes. parseJson writes it and getListItemview reads it; a
	 * repeated order id replaces the earlier list.
	 */
	HashMap<String,List<Listitem>> listhash ;
	@Override
	public View getListItemview(View view, final Listitem item, int position) {
			if(view==null){
				view  = LayoutInflater.from(this.mContext).inflate(R.layout.listitem_wodedingdan, null);
			}
			String shijian,s = "\u3000订单号: "+item.nid;
			// The total goes through convert, so it always shows two decimals inside the HTML
			// span.
			final String jinex = convert(item.other2);
			String jinestr = "合计金额: <font color='#FF4E00'>" + "&nbsp;¥"+jinex+"</font>";
			shijian = "下单时间: " + item.u_date;
			String status = "待收货";
			// Maps the server status in other1 to a label. Only "unpaid" and "close" show the
			// delete button. Any other status keeps the default label, and other1 must not be null
			// since equals is called on it.
			if (item.other1.equals("unpaid")) {
				status = "待付款";
				view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.VISIBLE);
			} else if(item.other1.equals("unshipment")){
				status = "待送餐";
				view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
			} else if(item.other1.equals("undelivery")){
				status = "待收货";
				view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
			}else if(item.other1.equals("complete")){
				status = "订单完成";
				view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
			}else if(item.other1.equals("close")){
				status = "订单关闭";
				view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.VISIBLE);
			}else if(item.other1.equals("unevaluated")){
				status = "待评价";
				view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
			}else if(item.other1.equals("unrefund")){
				status = "退款";
				view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
			}
		// The listener is set again on every bind, so the captured order id matches the row now
		// shown.
		view.findViewById(R.id.listitem_zhifu_queren).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.showToast("删除中");
				new DeletekAsync(item.nid).execute();
			}
		});
			// Html.fromHtml renders the font tag, which colours the status label.
			String zhuangtaistr = "<font color='#FF4E00'>&nbsp;"+status+"</font>";
			final TextView jine = (TextView) view.findViewById(R.id.listitem_jine);
			jine.setText(Html.fromHtml(jinestr));
			final TextView date = (TextView) view.findViewById(R.id.listitem_date);
			date.setText(Html.fromHtml(shijian));

			final TextView sdate = (TextView) view.findViewById(R.id.listitem_sdate);
			sdate.setText("送单时间:"+item.title);

			final TextView zhuangtai = (TextView) view.findViewById(R.id.listitem_zhuangtai);
			zhuangtai.setText(Html.fromHtml(zhuangtaistr));

			ViewGroup views = (ViewGroup) view.findViewById(R.id.item_view);
			// Clearing is needed because a recycled row would otherwise keep the dish views of the
			// order it showed before and gain new ones on top.
			views.removeAllViews();
			// Relies on parseJson having stored a list under this same order id.
			List<Listitem> items = listhash.get(item.nid);
			int count = items.size();
			for(int z = 0;z<count;z++){
				View itemview = LayoutInflater.from(mContext).inflate(R.layout.listitem_part_dingdan,null);
				Listitem item_z = items.get(z);
				final  TextView numz = (TextView)itemview.findViewById(R.id.listitem_num);
				final  TextView title = (TextView)itemview.findViewById(R.id.listitem_title);
				final  TextView price = (TextView)itemview.findViewById(R.id.listitem_price);
				price.setText("￥"+convert(item_z.other));
				title.setText(item_z.title);
				numz.setText("数量:"+item_z.other1);
				ImageView logo = (ImageView)itemview.findViewById(R.id.listitem_icon);
				// An icon string of five characters or fewer counts as no image, and the
				// placeholder drawable is shown instead.
				if(item_z.icon.length()>5){
					imageLoader.displayImage(item_z.icon, logo, options);
				}else{
					logo.setImageResource(R.drawable.item_head_bg);
				}
				views.addView(itemview);
			}
		return view;
	}
	DecimalFormat xiaoshudian;
	/**
	 * Rounds half up to two decimal places: "12.345" gives "12.35" and "8" gives "8.00". A value
	 * that is not a number makes BigDecimal throw.
	 */
	public String convert(String value){
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.toString();
	}
	public void getDistance(Listitem item) {
	}
	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is attached only for types starting with "FAV_TAG"; other lists get
		// no long-press handler.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(UserWodedingdanListFragment.this.getActivity()).setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The list position counts header views, so subtracting them
									// gives the data index: with one header, position 3 removes
									// item 2. The row is dropped from the adapter before its
									// listitemfa record is deleted by n_mark.
									UserWodedingdanListFragment.this.mlistAdapter.datas.remove(position - mListview.getHeaderViewsCount());
									UserWodedingdanListFragment.this.mlistAdapter.notifyDataSetChanged();
									DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[]{li.n_mark});
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
		}
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		//说明没有数据
		if(this.mlistAdapter==null||this.mlistAdapter.datas.size()==0||item==null)
			return false;
		return true;
	}

	@Override
	public View getListHeadview(Object obj,int type) {
		// Both overloads inflate the same header once and then return that single cached view.
		if (headview == null) {
			headview = LayoutInflater.from(this.mContext).inflate(R.layout.listhead, null);
		}
		return headview;
	}
	@Override
	public View getListHeadview(Listitem item){
		if (headview == null) {
			headview = LayoutInflater.from(this.mContext).inflate(R.layout.listhead, null);
		}
		return headview;
	}
	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		return null;
	}



	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
							   int count, boolean isfirst, String parttype)
			throws Exception {
		// The coordinates come from stored preferences, so they are whatever was saved last and
		// may be empty.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId",PerfHelper.getStringData("usernameid")));
		param.add(new BasicNameValuePair("page", page+""));
		param.add(new BasicNameValuePair("size", count+""));
		param.add(new BasicNameValuePair("log", PerfHelper.getStringData("p_location_long")));
		param.add(new BasicNameValuePair("dim",  PerfHelper.getStringData("p_location_la")));
		String json = MySSLSocketFactory.getinfo(
				this.getResources().getString(R.string.pyxx_songcan_user_getorder), param);
		if(json!=null&&!json.equals("")){
			// Every ASCII apostrophe becomes ‘ before parsing; a null or empty reply skips this
			// and goes to parseJson as is.
			json = json.replaceAll("'", "‘");
		}
		if(ShareApplication.debug){
			System.out.println("订单列表:"+json);
		}
		Data data = parseJson(json);
		return data;
	}
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj =new JSONObject(json);
		// A reply with no "code" counts as success. Any code other than 1 posts message 1004 to
		// mHandler and returns an empty Data.
		if(jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if(code!=1){
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("data");
		Listitem o;
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// An error reading these fields is swallowed, so the order keeps its defaults for the
			// remaining fields.
			try {
				if (obj.has("id")) {
					o.nid = obj.getString("id");
				}

				if (obj.has("createTime")) {
					o.u_date = obj.getString("createTime");
				}

				if (obj.has("payType")) {
					o.level = obj.getString("payType");
				}
				if (obj.has("mealtime")) {
					o.title = obj.getString("mealtime");
				}
				if (obj.has("status")) {
					o.other1 = obj.getString("status");
				}
				if (obj.has("total")) {
					o.other2 = obj.getString("total");
				}
			}catch (Exception e){
			}
			// "commodities" is required: getJSONArray throws when it is missing, and that aborts
			// the whole parse.
			JSONArray z_j = obj.getJSONArray("commodities");
			int z_count = z_j.length();
			List<Listitem> listitem = new ArrayList<>();
			for(int z=0;z<z_count;z++){
				JSONObject z_obj = z_j.getJSONObject(z);
				Listitem oz = new Listitem();
				if(z_obj.has("logo"))
					oz.icon = z_obj.getString("logo");
				if(z_obj.has("title"))
					oz.title = z_obj.getString("title");
				if(z_obj.has("price"))
					oz.other = z_obj.getString("price");
				if(z_obj.has("number"))
					oz.other1 =z_obj.getString("number");
				listitem.add(oz);
			}
			// Stored under the order id that getListItemview uses to find this list.
			listhash.put(o.nid,listitem);
			o.getMark();
			data.list.add(o);
		}
		return data;
	}
	/**
	 * Deletes one order on the server. The order id is fixed when the task is built, so each click
	 * starts a separate task.
	 */
	class DeletekAsync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		String orderid = "";
		public DeletekAsync(String orderid){
			this.orderid = orderid;
		}
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("orderId", orderid));
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("usernameid")));
			HashMap<String, Object> mhashmap = new HashMap<>();
			try {
				String json = MySSLSocketFactory.getinfo(UserWodedingdanListFragment.this.getResources().getString(R.string.pyxx_songcan_deleteorder), param);
				if (ShareApplication.debug) {
					System.out.println("用户登录返回:" + json);
				}
				Listitem reply = parseJson(json);
				mhashmap.put("responseCode", reply.nid);
				mhashmap.put("results", reply);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}

		/**
		 * Both branches copy code and msg. When "code" is absent nid stays null, and onPostExecute
		 * then matches neither "0" nor "1" and shows nothing.
		 */
		public Listitem parseJson(String json) throws Exception {
			Listitem o = new Listitem();
			JSONObject jsonobj =new JSONObject(json);
			if(jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				if(code!=1){
					o.nid = jsonobj.getString("code");
					o.title = jsonobj.getString("msg");
				}else{
					o.nid = jsonobj.getString("code");
					o.title = jsonobj.getString("msg");
				}
			}
			return o;
		}

		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// A null result means the request or parse threw in the background.
			if (result == null) {
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			} else {
				// Code "0" only shows the server message. Code "1" also removes the order from the
				// list.
				if ("0".equals(result.get("responseCode"))) {
					Listitem item =(Listitem)result.get("results");
					Toast.makeText(mContext, item.title, Toast.LENGTH_SHORT).show();
				} else if ("1".equals(result.get("responseCode"))) {
					Listitem item =(Listitem)result.get("results");
					Toast.makeText(mContext, item.title, Toast.LENGTH_SHORT).show();
					// Removes the entry with this order id, wherever it stands in the list now.
					for (int i = 0; i < mData.list.size(); i++) {
						if (((Listitem) mData.list.get(i)).nid.equals(orderid)) {
							mData.list.remove(i);
							break;
						}
					}
					// Called after the removal so the list redraws without the deleted order.
					mlistAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so returning from the login screen hides the login entry once
		// p_user_login is true.
		if(PerfHelper.getBooleanData("p_user_login")){
			mMain_layout.findViewById(R.id.login).setVisibility(View.GONE);
		}else{
			mMain_layout.findViewById(R.id.login).setVisibility(View.VISIBLE);
			mMain_layout.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Intent intent = new Intent();
					intent.setClass(mContext, Login_dailog_Activity.class);
					startActivity(intent);
				}
			});
		}
	}
}
