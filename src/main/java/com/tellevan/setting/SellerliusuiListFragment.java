/*
 * Shows a seller's orders as a paged list loaded from the network, with each row listing the
 * order's goods beneath its summary. getDataFromNet posts the seller id, page, size and location.
 * parseJson turns the reply into one Listitem per order in the returned Data and stores each
 * order's goods in listhash under the order id. getListItemview later reads that map to build the
 * nested rows, so parsing must run before an order is bound. A row's button starts DeletekAsync,
 * which posts the delete and, on code 1, removes the order from mData.list and refreshes the
 * adapter.
 */
package com.tellevan.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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

/**
 * 我的订单
 */
public class SellerliusuiListFragment extends LoadMoreListFragment<Listitem> {
	View headview;
	ColorStateList csl_n,csl_r;
	RelativeLayout.LayoutParams mLa,relal;
	LinearLayout.LayoutParams frla;
	protected ImageLoader imageLoader ;
	/**
	 * Holds the goods list of each order, keyed by order id (Listitem.nid); parseJson fills it and
	 * getListItemview reads it.
	 */
	HashMap<String, List<Listitem>> listhash;
	DisplayImageOptions options;
    DecimalFormat xiaoshudian;
	/**
	 * Ignores every message, since its switch has only a default branch that returns.
	 */
	Handler bar_ani_hanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					return;
			}
		}
	};
	TextView[] tags = new TextView[5];
	/**
	 * 新建一个fragment
	 * @param type 类别
	 * @param partType 分类
	 * @return 当前的fragment
	 */
	public static BaseFragment<Listitem> newInstance(String type,String partType) {
		SellerliusuiListFragment tf = new SellerliusuiListFragment();
		tf.initType(type, partType, "");
		return tf;
	}
	
	
	@Override
	public void findView() {
		super.findView();
		// RGB_565 decodes bitmaps at 2 bytes per pixel instead of 4, halving their memory, and the
		// displayer fades each image in over 1000 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000))
				.build();
		imageLoader = ImageLoader.getInstance();//单例模式,使用universal-image-loader
        xiaoshudian=new DecimalFormat("#.##");
		listhash=new HashMap<String, List<Listitem>>() ;
		csl_r=getResources().getColorStateList(R.color.list_item_title_r);
		csl_n=getResources().getColorStateList(R.color.list_item_title_n);
		// Sizes scale from the stored phone width against a 640-pixel baseline using integer
		// division. For a width of 1080, the head is 1080*330/640 = 556 px high and icons are
		// 1080*160/640 = 270 px square.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*330/640;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*160/640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*160/640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa=new RelativeLayout.LayoutParams(w, h);
		frla=new LinearLayout.LayoutParams(w, h);
		// This box uses a 480 baseline instead: a width of 1080 gives 1080*120/480 = 270 by
		// 1080*92/480 = 207, pinned to the parent's right edge with a 10 px margin.
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*92/480;
		relal=new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin=10;
		// Looks up part_name in part_list where part_sa equals mOldtype; a failure is only
		// printed, leaving part_name null.
		try{
			part_name=DBHelper.getDBHelper().select("part_list","part_name","part_sa=?",new String[]{mOldtype});
		} catch (Exception e){
			e.printStackTrace();
			
		}
	}
	private String part_name;
	
	@Override
	public View getListItemview(View view,  final  Listitem item,final int position) {
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_wodedingdan, null);
			
		}
		String s="　订单号: " + item.nid;
		String jinex=convert(item.other2);
		// Html.fromHtml renders the font tag, so the amount shows in #FF4E00 after a non-breaking
		// space; the status string below is built the same way.
		String jinestr="合计金额: <font color='#FF4E00'>&nbsp;¥"+jinex+"</font>";
		String shijian="下单时间: "+item.u_date;
		// Maps the server status to a label, and each of the seven known codes also hides the
		// listitem_zhifu_queren button. Any other code keeps the default label 待收货 and leaves the
		// button's visibility as the recycled view last set it. other1 must be non-null because
		// equals is called on it.
		String status="待收货";
		if (item.other1.equals("unpaid")) {
			status="待付款";
			view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
		} else if (item.other1.equals("unshipment")) {
			status="待发货";
			view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
		} else if (item.other1.equals("undelivery")) {
			status="待收货";
			view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
		} else if (item.other1.equals("complete")) {
			status="订单完成";
			view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
		} else if (item.other1.equals("close")) {
			status="订单关闭";
			view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
		} else if (item.other1.equals("unevaluated")) {
			status="待评价";
			view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
		} else if (item.other1.equals("unrefund")) {
			status="退款";
			view.findViewById(R.id.listitem_zhifu_queren).setVisibility(View.GONE);
		}
		// A new listener is set on each bind, so it always holds this row's item.
		view.findViewById(R.id.listitem_zhifu_queren).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showToast("删除中");
				new DeletekAsync(item.nid).execute();
			}
		});
		String zhuangtaistr="<font color='#FF4E00'>&nbsp;"+status+"</font>";
		
		TextView jine=(TextView)view.findViewById(R.id.listitem_jine);
		jine.setText(Html.fromHtml(jinestr));
		TextView date=(TextView)view.findViewById(R.id.listitem_date);
		date.setText(Html.fromHtml(shijian));
		TextView sdate=(TextView)view.findViewById(R.id.listitem_sdate);
		sdate.setText("送单时间:"+item.title);
		TextView zhuangtai=(TextView)view.findViewById(R.id.listitem_zhuangtai);
		zhuangtai.setText(Html.fromHtml(zhuangtaistr));
		ViewGroup views=(ViewGroup)view.findViewById(R.id.item_view);
		// Recycled rows still carry the previous order's goods views, so they are cleared before
		// this order's goods are added.
		views.removeAllViews();
		// items is null when listhash has no entry for this order id, and size() would then throw;
		// parseJson adds an entry for every order it returns.
		List<Listitem> items=listhash.get(item.nid);
		int count=items.size();
		for(int z=0;z<count;z++){
		    View itemview=LayoutInflater.from(mContext).inflate(R.layout.listitem_part_dingdan, null);
		    Listitem item_z=items.get(z);
		    TextView numz=(TextView)itemview.findViewById(R.id.listitem_num);
		    TextView title=(TextView)itemview.findViewById(R.id.listitem_title);
		    TextView price=(TextView)itemview.findViewById(R.id.listitem_price);
		    price.setText("￥"+convert(item_z.other));
		    title.setText(item_z.title);
		    numz.setText("数量:"+item_z.other1);
		    ImageView logo=(ImageView)itemview.findViewById(R.id.listitem_icon);
			// Icons of five characters or fewer count as missing and get the placeholder drawable;
			// icon must be non-null.
			if (item_z.icon.length()>5) {
				imageLoader.displayImage(item_z.icon, logo, options);
			} else {
				logo.setImageResource(R.drawable.item_head_bg);
			}
		    views.addView(itemview);
		}
		return view;
	}

 /**
  * Formats a decimal string to two places, rounding half up: "12.345" gives "12.35" and "8" gives
  * "8.00". A non-numeric string throws NumberFormatException.
  */
 public String convert(String value) {  
        BigDecimal db = new BigDecimal(value);  
        return db.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }  
	public void getDistance(Listitem item) {
		
	}
	
	@Override
	public void addListener() {
		super.addListener();
		// Long-press delete exists only for types starting with FAV_TAG. It removes the row from
		// the adapter and the matching listitemfa row, found by n_mark, from the database.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The list position counts header views, so they are
									// subtracted to get the adapter index: position 3 with one
									// header removes datas index 2.
									mlistAdapter.datas.remove(position-mListview.getHeaderViewsCount());
									mlistAdapter.notifyDataSetChanged();
									DBHelper.getDBHelper().delete("listitemfa","n_mark=?",new String[]{li.n_mark});
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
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
		// Treats a click as handled only when the adapter holds data and the item exists.
		return mlistAdapter != null && mlistAdapter.datas.size()>0 && item != null;
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// The header view is inflated once and reused by both overloads.
		if(headview==null){
			headview=LayoutInflater.from(mContext).inflate(R.layout.listhead,null);
		}
		return headview;	
	}

	@Override
	public View getListHeadview(Listitem obj) {

		if(headview==null){
			headview=LayoutInflater.from(mContext).inflate(R.layout.listhead,null);
		}
		return headview;
	}

    //解析json数据
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
	    // Any code other than 1 sends message 1004 to mHandler and returns an empty Data. A reply
	    // without "code" is parsed as data.
	    if (jsonobj.has("code") && jsonobj.getInt("code")!=1) {
			mHandler.sendEmptyMessage(1004);
		} else {
			// The "data" array and each order's "commodities" array are required, and a missing
			// one throws a JSONException out of this method. Order and goods fields are read only
			// when present.
			JSONArray jsonay = jsonobj.getJSONArray("data");
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = jsonay.getJSONObject(i);
                try{
					if (obj.has("id"))
						o.nid = obj.getString("id");
					if (obj.has("createTime"))
						o.u_date = obj.getString("createTime");
					if (obj.has("payType"))
						o.level = obj.getString("payType");
					if (obj.has("mealtime"))
						o.title = obj.getString("mealtime");//送达时间
					if (obj.has("status"))
						o.other1 = obj.getString("status");
					if (obj.has("total"))
						o.other2 = obj.getString("total");
                } catch (Exception ex){}
				JSONArray z_j = obj.getJSONArray("commodities");
				int z_count = z_j.length();
				List<Listitem> listitem = new ArrayList<Listitem>();
				for (int z = 0; z < z_count; z++) {
					JSONObject z_obj = z_j.getJSONObject(z);
					Listitem oz = new Listitem();
					if (z_obj.has("logo"))
						oz.icon = z_obj.getString("logo");
					if (z_obj.has("title"))
						oz.title = z_obj.getString("title");
					if (z_obj.has("price"))
						oz.other = z_obj.getString("price");
					if (z_obj.has("number"))
						oz.other1 = z_obj.getString("number");
					listitem.add(oz);
				}
				// A repeated order id replaces the earlier goods list, since the map keeps one
				// list per id.
				listhash.put(o.nid, listitem);
				o.getMark();
				data.list.add(o);
			}
		}
		return data;
	}
	
	@Override
	public Data getDataFromDB(String oldtype,int page,int count,String parttype) throws Exception {
		return null;
	}
	
	@Override
	public Data getDataFromNet(String url, final String oldtype, int page,int count, boolean isfirst,String parttype)
			throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// sellerId comes from the stored "userroom" value, page and size come from the pager, and
		// log and dim are taken from the stored p_location_long and p_location_la strings.
		param.add(new BasicNameValuePair("sellerId", PerfHelper.getStringData("userroom")));
		param.add(new BasicNameValuePair("page",page+""));
		param.add(new BasicNameValuePair("size", count + ""));
		param.add(new BasicNameValuePair("log", PerfHelper.getStringData("p_location_long")));
		param.add(new BasicNameValuePair("dim", PerfHelper.getStringData("p_location_la")));

		String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_getorder), param);
		// Every ASCII single quote becomes ‘ before parsing. A null or empty reply is passed on
		// unchanged and makes parseJson throw.
		if (json!= null && !json.equals("")) {
			json = json.replaceAll("'", "‘");
		}
		if (ShareApplication.debug)
		System.out.println("订单列表:" + json);
		Data data = parseJson(json);
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Deletes one order. doInBackground posts orderId and the stored usernameid value, then parses
	 * the reply into a Listitem holding the code and msg. The returned map is null when anything
	 * throws, and onPostExecute reports the result.
	 */
	class DeletekAsync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		String orderid="";
		public DeletekAsync(String orderid) {

			this.orderid = orderid;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("orderId", orderid ));
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("usernameid") ));

			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_deleteorder), param);
				if (ShareApplication.debug) System.out.println("用户登录返回:" + json);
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
		 * When the reply has no "code" key, nid stays unset, so onPostExecute matches neither code
		 * and shows nothing.
		 */
		public Listitem parseJson(String json) throws Exception {
			Listitem o = new Listitem();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code")!=1) {
					o.nid = jsonobj.getString("code");
					o.title = jsonobj.getString("msg");
				}else{
					o.nid = jsonobj.getString("code");
					o.title = jsonobj.getString("msg");
				}
			}
			return o;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (result == null) {
				Toast.makeText(mContext,"删除失败",Toast.LENGTH_SHORT).show();
			} else {
				// A null result shows 删除失败. Code "0" only shows the server message, while code "1"
				// shows it and also removes the order.
				if ("0".equals(result.get("responseCode"))){
					Listitem item = (Listitem)result.get("results");
					Toast.makeText(mContext,item.title,Toast.LENGTH_SHORT).show();
				} else if ("1".equals(result.get("responseCode"))) {
					Listitem item = (Listitem)result.get("results");
					Toast.makeText(mContext,item.title,Toast.LENGTH_SHORT).show();
					// Only when the code is 1, the entry with this order id is removed, wherever
					// it stands in the list now.
					for (int i = 0; i < mData.list.size(); i++) {
						if (((Listitem) mData.list.get(i)).nid.equals(orderid)) {
							mData.list.remove(i);
							break;
						}
					}
					mlistAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
