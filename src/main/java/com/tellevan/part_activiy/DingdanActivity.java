/*
 * Builds an order-confirmation screen from the cart passed in the launching Intent. It totals the
 * items whose count is above zero, subtracts any chosen coupon, and lets the user pick address,
 * floor, delivery time and payment type. Delivery times are fetched on a background thread during
 * setup, and coupon and address pickers report back through onActivityResult. The send button
 * validates the form and runs AddorderAsyc, which posts a signed order. On success it starts the
 * WX PayReq path or PaySubmit for alipay, and mHandler receives the alipay result. Cart, address,
 * coupon, time and payment choices live in fields that are read again at submit time.
 */
package com.tellevan.part_activiy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Address_item;
import com.tellevan.entity.CityLifeApplication;
import com.tellevan.entity.CommodityMsg;
import com.tellevan.entity.DensityUtil;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.tellevan.part_asynctask.GetMealtimeThread;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.utils.PerfHelper;
import com.zhifubao.PaySubmit;
import com.zhifubao.Pay_item;
import com.zhifubao.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DingdanActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Payment choices; a tap gives the chosen one drawable dingdan_gouxuan_n, gives the other two
	 * dingdan_gouxuan_h, and sets payType.
	 */
	private ImageView user_pay_zhifubao, user_pay_hdfk,user_pay_wx;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int YOUHUIJUAN = 101, CITY = 102;
	// 提交订单
	private TextView z_price, z_fenshu;
	private TextView send_btn;
	private ListView user_dingdan_list;
	/**
	 * Items of mListitems with num > 0, rebuilt by getMenus; this is the list AddorderAsyc
	 * submits.
	 */
	private List<CommodityMsg> mMenuHash;
	/**
	 * Cart from the Intent extra "item"; the adapter changes num on these objects in place and
	 * removes rows that reach zero.
	 */
	private List<CommodityMsg> mListitems;

	private EditText user_name, user_fanghao, user_phone;
	private TextView user_youhuijuan, user_address, user_loucheng, user_stime;
	private TextView huodong_text;
	private View huodong_view;

	// 送餐时间
	public Address_item aditem;
	/**
	 * Titles shown in the time dialog; index i matches index i of time_item.
	 */
	private String[] time_list;
	/**
	 * Written by the fetch thread and read on the UI thread; volatile makes the time_list written
	 * before it visible once a tap sees it non-null.
	 */
	private volatile List<Listitem> time_item;
	/**
	 * nid of the chosen delivery time, sent as mealtimeId; stays "1" until the user picks one.
	 */
	private String time_id = "1";
	protected ImageLoader imageLoader = null;
	DisplayImageOptions options;

	// 优惠卷
	private Listitem youhui_item;
	// wxzhunbeizhifu
	String app_id = "YOUR_WX_APP_ID";
	String parent_key = "YOUR_WX_PARTNER_ID";
/**
 * Replaced in initview by the Intent extra "type"; "lunch" and "hot" map to the lunch category and
 * any other value to tea.
 */
String type="lunch";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan);
		initview();
	}

	public void initview() {
	 options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(500)).build();
		imageLoader = ImageLoader.getInstance();
		// Later code calls equals on type, so this extra is expected to be present.
		type=this.getIntent().getStringExtra("type");
		findViewById(R.id.user_pay_youfei_view).setVisibility(View.GONE);
		huodong_text=(TextView) findViewById(R.id.user_dingdan_huodong);
		huodong_view=findViewById(R.id.user_dingdan_huodong_view);
		user_stime = (TextView) findViewById(R.id.user_go_date);
		// 单引号转义，避免拼接进查询条件时破坏语句
		if(DBHelper.getDBHelper().counts("huodongmsg","type='"+String.valueOf(type).replace("'", "''")+"'")>0){
			// The promotion title uses a bound argument; only the count query above builds its
			// condition by concatenation.
			String huodong_des=DBHelper.getDBHelper().select("huodongmsg", "title", "type=?", new String[]{type});
		 huodong_view.setVisibility(View.VISIBLE);
		 huodong_text.setText(huodong_des);
		}else{
		 huodong_view.setVisibility(View.GONE);
		}
		
		String user_room = "";
		
		aditem = new Address_item();
		// When the user's saved business and building match the current ones, the saved floor and
		// room are reused; otherwise the floor is cleared and the room stays empty.
		if (PerfHelper.getStringData("userbusinessid").equals(
				PerfHelper.getStringData("nowbusinessid"))
				&& PerfHelper.getStringData("userbuildingid").equals(
						PerfHelper.getStringData("nowbuildingid"))) {
			aditem.D_BUSINESSID = PerfHelper.getStringData("userbusinessid");
			aditem.D_BUSINESSNAME = PerfHelper.getStringData("userbusinessname");
			aditem.D_BUILDINGID = PerfHelper.getStringData("userbuildingid");
			aditem.D_BUILDINGNAME = PerfHelper.getStringData("userbuildingname");
			PerfHelper.setInfo("nowfloorid",
					PerfHelper.getStringData("userfloorid"));
			PerfHelper.setInfo("nowfloorname",
					PerfHelper.getStringData("userfoorname"));
			user_room=PerfHelper.getStringData("usersjid");
		} else {

			aditem.D_BUSINESSID = PerfHelper.getStringData("nowbusinessid");
			aditem.D_BUSINESSNAME = PerfHelper.getStringData("nowbusinessname");

			aditem.D_BUILDINGID = PerfHelper.getStringData("nowbuildingid");
			aditem.D_BUILDINGNAME = PerfHelper.getStringData("nowbuildingname");

			// With the floor cleared, user_loucheng shows empty text, so the send check refuses
			// the order until a floor is picked.
			PerfHelper.setInfo("nowfloorid", "");
			PerfHelper.setInfo("nowfloorname", "");

		}
		mMenuHash = new ArrayList<CommodityMsg>();
		send_btn = (TextView) findViewById(R.id.send_btn);
		z_price = (TextView) findViewById(R.id.menu_price_text);
		z_fenshu = (TextView) findViewById(R.id.menu_num_text);

		user_name = (EditText) findViewById(R.id.user_name);
		user_name.setText(PerfHelper.getStringData("username"));
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_phone.setText(PerfHelper.getStringData("userphone"));
		user_fanghao = (EditText) findViewById(R.id.user_fanghao);
		user_fanghao.setText(user_room);
		user_address = (TextView) findViewById(R.id.user_address);
		user_loucheng = (TextView) findViewById(R.id.user_loucheng);
		user_loucheng.setOnClickListener(this);
		user_loucheng.setText(PerfHelper.getStringData("nowfloorname"));
		user_stime.setOnClickListener(this);
user_pay_zhifubao=(ImageView) findViewById(R.id.user_pay_zhifubao);
user_pay_hdfk=(ImageView) findViewById(R.id.user_pay_hdfk);
user_pay_wx=(ImageView) findViewById(R.id.user_pay_wx);
user_youhuijuan=(TextView) findViewById(R.id.user_youhuijuan);
findViewById(R.id.user_youhuijuan_view).setOnClickListener(this);
user_pay_wx.setOnClickListener(this);
user_pay_zhifubao.setOnClickListener(this);
user_pay_hdfk.setOnClickListener(this);

findViewById(R.id.title_back_view).setOnClickListener(this);
		user_dingdan_list = (ListView) findViewById(R.id.user_dingdan_list);
		// Unchecked cast of the serialized cart; the adapter and totals work on this same list.
		mListitems = (List<CommodityMsg>) this.getIntent().getSerializableExtra(
				"item");
		// Without a cart no adapter is set and getMenus is not run, so the totals keep their
		// layout text.
		if (mListitems != null) {
			getMenus();
			user_dingdan_list.setAdapter(new RouteSwipeAdapter(this));
		}
		user_address.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		// Starts the delivery-time fetch only after aditem is settled, because the request uses
		// its business id.
		putmsg();
	}

	/**
	 * 获取送餐时间列表
	 */
	public void putmsg() {
 
		user_address.setText(aditem.D_BUSINESSNAME + "  "
				+ aditem.D_BUILDINGNAME);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 按业务区域和餐别从服务器获取送餐时间
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("businessId", aditem.D_BUSINESSID));
				// Same lunch/tea mapping as the coupon request in onClick.
				if(type.equals("lunch")||type.equals("hot")){
					param.add(new BasicNameValuePair("type", "lunch"));
				}else{
					param.add(new BasicNameValuePair("type", "tea"));
				}
				try {
					String jsonStr = MySSLSocketFactory.getinfo(getResources()
							.getString(R.string.pyxx_songcan_mealtime), param);
					// If the request or parsing throws, time_item stays null and tapping the time
					// field shows the "no delivery time" toast.
					List<Listitem> items = GetMealtimeThread.parseJson(jsonStr);
					// 处理一下。送餐时间
					// time_item is set last, so a tap never sees it before its titles.
					time_list = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						time_list[i] = items.get(i).title;
					}
					time_item = items;
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 处理优惠券和地址选择的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; a picker that returns no Intent leaves the current choice
		// unchanged.
		switch (requestCode) {
		case YOUHUIJUAN:
			if (data != null) {
				youhui_item = (Listitem) data.getSerializableExtra("item");
				// getMenus is rerun so the displayed total, which is also the submitted total, has
				// the coupon subtracted.
				user_youhuijuan.setText(youhui_item.preferential + "元优惠劵");
				getMenus();
			}
			break;
		case CITY:// 地址转换
			if (data != null) {
				// Only business and building are replaced here; the floor is still read from
				// PerfHelper.
				aditem = (Address_item) data.getSerializableExtra("item");
				user_address.setText(aditem.D_BUSINESSNAME + "  "
						+ aditem.D_BUILDINGNAME);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * 响应触屏
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_address:// 重新选择物业地址
			Intent intent = new Intent();
			intent.setClass(DingdanActivity.this, MyCityActivity.class);
			intent.putExtra("type", "dingdan");
			intent.putExtra("item", aditem);
			startActivityForResult(intent, CITY);
			break;
		case R.id.user_loucheng:
			Intent intent_l = new Intent();
			intent_l.setClass(DingdanActivity.this, MyLouchengActivity.class);
			intent_l.putExtra("type", "dingdan");
			intent_l.putExtra("id", aditem.D_BUILDINGID);
			// Started without a result; the chosen floor is read back from PerfHelper
			// "nowfloorname" in onResume.
			startActivity(intent_l);
			break;
		
			
		case R.id.user_pay_wx:
			user_pay_wx.setBackgroundResource(R.drawable.dingdan_gouxuan_n);
			user_pay_zhifubao.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			user_pay_hdfk.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			// payType values "tenpay", "alipay" and "unpaid" are sent to the server as-is and also
			// select the branch in onPostExecute.
			payType="tenpay";
			break;
		case R.id.user_pay_zhifubao:
			user_pay_wx.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			user_pay_zhifubao.setBackgroundResource(R.drawable.dingdan_gouxuan_n);
			user_pay_hdfk.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			payType="alipay";
			break;
		case R.id.user_pay_hdfk:
			user_pay_wx.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			user_pay_zhifubao.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			user_pay_hdfk.setBackgroundResource(R.drawable.dingdan_gouxuan_n);
			payType="unpaid";
			break;
		
		case R.id.user_go_date:
			// 送餐时间
			if (time_item != null && time_item.size() > 0) {

				new AlertDialog.Builder(DingdanActivity.this)
						.setTitle("选择配送时间")
						.setItems(time_list,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

										user_stime
												.setText(time_item
														.get(whichButton).title);
										// whichButton indexes time_item directly, because
										// time_list was built from it in the same order.
										time_id = time_item.get(whichButton).nid;
									}
								}).show();
			} else {
				Utils.showToast("暂无送餐时间");
			}
			break;
		case R.id.user_youhuijuan_view:
			Intent intent_yh = new Intent();
			intent_yh.setClass(DingdanActivity.this, SimpleActivity.class);
			
			// The coupon page receives the meal category in item.title; des is set to "unused".
			Listitem item = new Listitem();
			if(type.equals("lunch")||type.equals("hot")){
				item.title="lunch";
			}else{
				item.title="tea";
			}
			item.des="unused";
			intent_yh.putExtra("item",item);
			intent_yh.putExtra("type", "dingdan");
			intent_yh.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.YOUHUIJIAN.getValue());
			startActivityForResult(intent_yh, YOUHUIJUAN);
			
			break;

		case R.id.send_btn:
			// Takes the count from the label set by getMenus, e.g. "共3份" becomes "3"; "0" means no
			// item is left.
			String num=z_fenshu.getText().toString().trim().replace("共","").replace("份","");
			if(num.equals("0")){
				Utils.showToast("未添加套餐");
			}else{
			// All five fields must be non-blank; floor and time can only be filled through their
			// pickers.
			if (user_name.getText().toString().trim().equals("")||user_phone.getText().toString().trim().equals("")||
					user_fanghao.getText().toString().trim().equals("")||user_loucheng.getText().toString().trim()
					.equals("")||user_stime.getText().toString().trim().equals("")) {
				Utils.showToast("请将信息填写完整，以便我们更好的服务");
			} else {
				if (payType.equals("tenpay")) {
				     // Compares the installed WX API level with this fixed threshold; returning
				     // here skips both the progress dialog and the request.
				     boolean isPaySupported = CityLifeApplication.WXapi.getWXAppSupportAPI() >= 0x22000001;
				     if(!isPaySupported){
				    	 Utils.showToast("目前版本微信暂不支持支付，请更新到最新版本");
				    	 return;
				     } 
					
				}
				// onPostExecute dismisses this dialog.
				Utils.showProcessDialog(DingdanActivity.this, "提交订单，请稍等");
				new AddorderAsyc().execute();
			}	
			}
			break;
		case R.id.title_back_view:
			finish();
			break;
		}
	}
public void things(View view){
	
}
	protected void onRestart() {
		
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Picks up a floor chosen on MyLouchengActivity; an empty value keeps the current label.
		if (!PerfHelper.getStringData("nowfloorname").equals("")) {
			((TextView) findViewById(R.id.user_loucheng))
					.setText(PerfHelper.getStringData("nowfloorname"));
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		 
		super.onPause();
	}

	/**
	 * 获取计算列表
	 */
	public void getMenus() {
		// Sums num times newPrice over positive items. Example: "12.5" x2 and "8" x0 gives one
		// kept item, price 25 and count 2. A coupon of "30" then clamps the price to 0, and one of
		// "5" gives 20.
		double price = 0;
		int fenshu = 0;
		// An empty cart closes the screen; this happens when the adapter removes the last row.
		if (mListitems.size() != 0) {
			mMenuHash.clear();
			for (CommodityMsg commodity : mListitems) {
				if (commodity.num > 0) {
					mMenuHash.add(commodity);
					price += commodity.num
							* Double.parseDouble(commodity.newPrice);
					fenshu += commodity.num;
				}
			}
			// Returns before the coupon is applied, so the display shows zero rather than a
			// negative total.
			if (mMenuHash.size() == 0) {
				z_fenshu.setText("共0份");
				z_price.setText("￥0元");
				return;
			}
			if (youhui_item != null) {
				if (price < Double.parseDouble(youhui_item.preferential)) {
					price = 0;
				} else {
					price = price
							- Double.parseDouble(youhui_item.preferential);
				}
			}
			z_fenshu.setText("共" + fenshu + "份");
			z_price.setText("￥"
					+ DensityUtil.convert(price + "") + "元");
		} else {
			finish();
		}
	}

	/**
	 * Set by send_wx or the alipay branch; the mHandler callback signs and sends this code after a
	 * successful payment.
	 */
	String orderCode = "";
	// 开启微信支付
	public void send_wx(JSONObject jsonobj) {
		PayReq req = new PayReq();

		try {
			req.appId = app_id;
			req.partnerId = parent_key;
			req.prepayId = jsonobj.getString("prepayid");
			req.packageValue = jsonobj.getString("package");
			req.nonceStr = jsonobj.getString("nonce_str");
			req.timeStamp = jsonobj.getString("timestamp");
			req.sign = jsonobj.getString("sign");
			orderCode = jsonobj.getString("orderCode");
			PerfHelper.setInfo("orderCode", orderCode);
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showToast("请求失败");
			return;
		}
		CityLifeApplication.WXapi.registerApp(app_id);

		CityLifeApplication.WXapi.sendReq(req);
		setResult(100);
		finish();
	}

	/**
	 * 提交订单
	 */

	private String payType = "tenpay";

	/**
	 * Posts the order off the UI thread and returns a map holding responseCode and results, or
	 * null when the request or parsing threw.
	 */
	class AddorderAsyc extends AsyncTask<Void, Void, HashMap<String, Object>> {
		public AddorderAsyc() {

		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// 获取到套餐的备注列表；
			String commodities = "";
			// Encodes each kept item as "id,num_"; ids 7 (x2) and 9 (x1) give "7,2_9,1_".
			for (CommodityMsg cms : mMenuHash) {
				commodities += cms.id + "," + cms.num + "_";
			}

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			// The signature covers only userId, buildingId and payType, joined in this order with
			// the key appended, then MD5-hashed.
			param.add(new BasicNameValuePair("sign", MD5.MD5Encode("userId="+PerfHelper.getStringData("usernameid")+
					"&buildingId="+aditem.D_BUILDINGID+
					"&payType="+payType+
					"&key=YOUR_SIGN_KEY")));
			param.add(new BasicNameValuePair("userId", PerfHelper
					.getStringData("usernameid")));
			param.add(new BasicNameValuePair("name", user_name.getText()
					.toString().trim()));
			// sellerId is sent only when the Intent extra "seller" is exactly "yes".
			if(getIntent().getStringExtra("seller").equals("yes")){
				param.add(new BasicNameValuePair("sellerId", getIntent().getStringExtra("sellerId")));
			}
			param.add(new BasicNameValuePair("businessId", aditem.D_BUSINESSID));
			param.add(new BasicNameValuePair("businessName", aditem.D_BUSINESSNAME));
			param.add(new BasicNameValuePair("buildingId", aditem.D_BUILDINGID));
			param.add(new BasicNameValuePair("buildingName", aditem.D_BUILDINGNAME));
			param.add(new BasicNameValuePair("floorId", PerfHelper
					.getStringData("nowfloorid")));
			param.add(new BasicNameValuePair("floorName", PerfHelper
					.getStringData("nowfloorname")));
			param.add(new BasicNameValuePair("room", user_fanghao.getText()
					.toString().trim()));
			param.add(new BasicNameValuePair("phone", user_phone.getText()
					.toString().trim()));
			// The total is read back from the price label with "￥" and "元" removed, so it is the
			// value getMenus computed after the coupon.
			param.add(new BasicNameValuePair("total", z_price.getText()
					.toString().trim().replace("￥", "").replace("元", "")));
			param.add(new BasicNameValuePair("payType", payType));
			param.add(new BasicNameValuePair("mealtimeId", time_id));
			param.add(new BasicNameValuePair("commodities", commodities));
			if (youhui_item != null) {
				param.add(new BasicNameValuePair("couponIds", youhui_item.nid));
			}
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();

			
			try {
				String jsonStr = MySSLSocketFactory.getinfo(getResources()
						.getString(R.string.pyxx_songcan_addorder), param);
				if (ShareApplication.debug) {
					System.out.println("提交订单返回:" + jsonStr);
				}
				// Any exception from the request or from parseJson falls into the catches below
				// and yields null.
				Listitem order = parseJson(jsonStr);
				mhashmap.put("responseCode", order.nid);
				mhashmap.put("results", order.des);
			} catch (NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}
		 /**
		  * Maps the response to a Listitem. When code is not 1, nid is the code and des is msg.
		  * When code is 1, nid is "1" and des is the data object as JSON text. Without a "code"
		  * key both fields are left as constructed.
		  */
		 public Listitem parseJson(String jsonStr) throws Exception {
				Listitem o = new Listitem();
				JSONObject jsonobj = new JSONObject(jsonStr);
				if (jsonobj.has("code")) {
					if (jsonobj.getInt("code") != 1) {
						o.nid = jsonobj.getString("code");
						o.des = jsonobj.getString("msg");
					} else {
						JSONObject obj = jsonobj.getJSONObject("data");
						o.nid = "1";
						o.des = obj.toString();
					}
				}
				return o;
			}
	

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// The network check runs before the result is looked at, so offline always shows the
			// network toast.
			if (!Utils.isNetworkAvailable(DingdanActivity.this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			if (result == null) {
				Utils.showToast("请求失败");
			} else {
				// "0" and any other non-"1" code show the server text; only "1" moves on to
				// payment.
				if ("0".equals(result.get("responseCode"))) {// responseStatus
					// 不成功，errorCode
					Utils.showToast(result.get("results") + "");
				} else if ("1".equals(result.get("responseCode"))) {// responseStatus成功
					if (payType.equals("tenpay")) {
						
							Utils.showToast("订单生产成功，跳转微信支付");
							JSONObject jsonobj=null;
							try {
								jsonobj = new JSONObject(result.get("results") + "");
								send_wx(jsonobj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
					} else if (payType.equals("alipay")) {

						Utils.showToast("订单生产成功，跳转支付宝支付");
						Pay_item item = new Pay_item();
						JSONObject jsonobj=null;
						try {
							jsonobj = new JSONObject(result.get("results") + "");
							item.setOrdercode(jsonobj.getString("orderCode"));
							orderCode=jsonobj.getString("orderCode");
							item.setTitle(jsonobj.getString("title"));
							item.setTotal(jsonobj.getString("total"));
							// A zero total needs no alipay step: the screen closes with result
							// 100.
							if (Double.parseDouble(jsonobj.getString("total")) == 0) {
								Utils.showToast("下单成功");
								setResult(100);
								finish();
							}else{
							PaySubmit.Pay_Alipay(DingdanActivity.this, item, mHandler);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToast("请求失败");
						}
					} else if (payType.equals("")) {

					}
				} else {
					Utils.showToast(result.get("results") + "");
				}
			}
		}
	}
	/**
	 * alipay
	 */
	Handler mHandler = new Handler() {
		// Handles messages with what == 1 whose obj is the result string. Code "9000" makes a
		// background thread post the signed orderCode to the callback URL. The result toast and
		// finish follow for every code.
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			Result payResult = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (payResult.getCode().equals("9000")) {
					new Thread(new Runnable() {
						public void run() {
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("sign", MD5
									.MD5Encode("orderCode=" + orderCode
											+ "&key=YOUR_SIGN_KEY")));
							param.add(new BasicNameValuePair("orderCode",
									orderCode));
							try {
								MySSLSocketFactory.getinfo(getResources()
										.getString(
												R.string.pyxx_songcan_order_huidiao),
										param);
							} catch (NotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				
				}
				Utils.showToast(payResult.getResult());
				finish();
				break;
			}
		}
	};

	/**
	 * 订单商品列表适配器
	 */

	class RouteSwipeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public RouteSwipeAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so the listeners below are attached on every bind to capture the
			// current position.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_part_dingdan_item, null);

			}
			final ImageView jia = (ImageView) convertView
					.findViewById(R.id.listitem_jia);
			final ImageView jian = (ImageView) convertView
					.findViewById(R.id.listitem_jian);
			final TextView num = (TextView) convertView
					.findViewById(R.id.listitem_num);
			final TextView title = (TextView) convertView
					.findViewById(R.id.listitem_title);
			final TextView price = (TextView) convertView
					.findViewById(R.id.listitem_price);
			price.setText("￥"
					+ DensityUtil
							.convert(mListitems.get(position).newPrice));
			title.setText(mListitems.get(position).title);
			num.setText(mListitems.get(position).num + "");
			jia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					jian.setVisibility(View.VISIBLE);
					num.setVisibility(View.VISIBLE);

					// After num is raised, the row price shows newPrice times num and getMenus
					// refreshes the totals.
					mListitems.get(position).num = mListitems.get(position).num + 1;
					num.setText(mListitems.get(position).num + "");
					price.setText("￥"
							+ DensityUtil.convert(Double
									.parseDouble(
											mListitems.get(position).newPrice)
									* mListitems.get(position).num
									+ "") + "");
					getMenus();

				}
			});
			jian.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Keeps num from going below zero.
					if (mListitems.get(position).num > 0) {
						mListitems.get(position).num = mListitems.get(position).num - 1;
						num.setText(mListitems.get(position).num + "");
					} 

					price.setText("￥"
							+ DensityUtil.convert(Double
									.parseDouble(
											mListitems.get(position).newPrice)
									* mListitems.get(position).num
									+ "") + "");
					// A row that reaches zero is removed, and later positions shift down by one.
					// Example: num 1 becomes 0 after a tap, so the row is dropped and the list
					// rebinds. If it was the last row, getMenus then closes the screen.
					if (mListitems.get(position).num == 0
							) {

						mListitems.remove(position);
						notifyDataSetChanged();

					}

					getMenus();

				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return mListitems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListitems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position itself as the row id.
			return position;
		}
	
	
	}
}
