/*
 * Runs the order checkout screen for a list of commodities passed in the launching intent: it
 * shows them in a list with plus and minus controls, keeps a running total and submits the order.
 * Every quantity change, and every coupon pick, goes through getMenus, which rebuilds mMenuHash
 * and z_price_num; the send button then checks the form and starts AddorderAsyc with them. A
 * background thread loads the meal times that feed the time dialog. A successful order goes either
 * to send_wx for WeChat or to PaySubmit for Alipay, whose result comes back through mHandler. That
 * handler uses the orderCode stored just before payment starts.
 */
package com.tellevan.part_activiy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingdanShangJiaActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
	 * coupon result from the address result.
	 */
	public static final int YOUHUIJUAN = 101;
	public static final int CITY = 102;
	private ListView user_dingdan_list;
	/**
	 * The intent's commodity list; the adapter edits quantities and removes rows in place, so it
	 * changes as the user edits.
	 */
	private List<CommodityMsg> mListitems;
	/**
	 * Only the entries with a quantity above zero, rebuilt by getMenus; this is what AddorderAsyc
	 * sends as commodities.
	 */
	private List<CommodityMsg> mMenuHash;
	protected ImageLoader imageLoader;
	private TextView send_btn;
	private TextView z_price;
	private TextView z_fenshu;
	private TextView user_address;
	private TextView user_loucheng;
	private EditText user_name;
	private EditText user_phone;
	private EditText user_fanghao;
	private TextView user_stime;
	private Listitem youhui_item;
	private ImageView user_pay_zhifubao;
	private ImageView user_pay_hdfk;
	private ImageView user_pay_wx;
	String app_id = "YOUR_WX_APP_ID";
	String parent_key = "YOUR_WX_PARTNER_ID";
	private TextView user_youhuijuan;
	private String time_id = "1";
	/**
	 * Volatile because it is written by the meal-time thread in putmsg and read on the UI thread
	 * in onClick.
	 */
	private volatile List<Listitem> time_item;
	public Address_item aditem;
	/**
	 * Total as a decimal string, written only by getMenus when at least one item is selected; it
	 * is used by the minimum-amount check and sent as "total".
	 */
	private String z_price_num;
	String type = "lunch";
	private String[] time_list;
	/**
	 * Default matches the WeChat option; onClick switches it between "tenpay", "alipay" and
	 * "unpaid".
	 */
	private String payType = "tenpay";
	String huodong = "";
	String huodong_type = "";
	String youfei = "0";
	/**
	 * Each entry is "threshold,amount", built from the "reduce" objects in huodong and read back
	 * by getMenus.
	 */
	List<String> huodong_reduce = new ArrayList<String>();
	private TextView huodong_text;
	private View huodong_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan);
		initview();

	}

	DisplayImageOptions options;

	/**
	 * Reads the intent extras, shows the rules from the huodong JSON, chooses the delivery address
	 * and binds all views and listeners. It then fills the list and totals, and finally starts the
	 * meal-time fetch through putmsg.
	 */
	public void initview() {

		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		imageLoader = ImageLoader.getInstance();
		type = getIntent().getStringExtra("type");
		// user_pay_youfei
		((TextView) findViewById(R.id.user_pay_youfei)).setText(getIntent()
				.getStringExtra("freight"));
		youfei = getIntent().getStringExtra("freight");
		huodong = getIntent().getStringExtra("huodong");
		huodong_text = ((TextView) findViewById(R.id.user_dingdan_huodong));
		huodong_view = findViewById(R.id.user_dingdan_huodong_view);
		user_stime = ((TextView) findViewById(R.id.user_go_date));
		// Strings of three characters or fewer, such as "[]", count as no rules and hide the rules
		// view.
		if (huodong.length() > 3) {
			huodong_view.setVisibility(View.VISIBLE);
			try {
				huodong_view.setVisibility(View.VISIBLE);
				JSONArray jar = new JSONArray(huodong);
				// This local hides the field, so the field keeps the raw JSON and only the joined
				// titles reach the label.
				String huodong = "";
				for (int i = 0; i < jar.length(); i++) {
					JSONObject json = jar.getJSONObject(i);
					if (json.has("title")) {
						// Titles are joined with newlines and the last one gets none, so two
						// titles give "A\nB".
						if (i == jar.length() - 1) {
							huodong = huodong + json.getString("title");
						} else {
							huodong = huodong + json.getString("title") + "\n";
						}
					}
					// Only objects whose model is "reduce" feed getMenus; their total and reduce
					// values are stored as one comma-joined string.
					if (json.has("model")) {
						if (json.getString("model").equals("reduce")) {
							huodong_type = "reduce";
							huodong_reduce.add(json.getString("total") + ","
									+ json.getString("reduce"));
						}
					}
				}
				huodong_text.setText(huodong);
			} catch (JSONException e) {
				e.printStackTrace();
				// On bad JSON the whole rules view is hidden, even if some titles were already
				// collected.
				huodong_view.setVisibility(View.GONE);
			}

		} else {
			huodong_view.setVisibility(View.GONE);
		}
		aditem = new Address_item();
		String room = "";
		// If the user's saved business and building match the current ones, the saved address is
		// used, and its floor and room prefill the form. Otherwise the current business and
		// building are used and the stored floor is cleared, so the floor field starts empty and
		// must be picked again.
		if (PerfHelper.getStringData("userbusinessid").equals(
				PerfHelper.getStringData("nowbusinessid"))
				&& PerfHelper.getStringData("userbuildingid").equals(
						PerfHelper.getStringData("nowbuildingid"))) {
			aditem.D_BUSINESSID = PerfHelper.getStringData("userbusinessid");
			aditem.D_BUSINESSNAME = PerfHelper
					.getStringData("userbusinessname");
			aditem.D_BUILDINGID = PerfHelper.getStringData("userbuildingid");
			aditem.D_BUILDINGNAME = PerfHelper
					.getStringData("userbuildingname");
			PerfHelper.setInfo("nowfloorid",
					PerfHelper.getStringData("userfloorid"));
			PerfHelper.setInfo("nowfloorname",
					PerfHelper.getStringData("userfoorname"));
			room = PerfHelper.getStringData("usersjid");
		} else {
			aditem.D_BUSINESSID = PerfHelper.getStringData("nowbusinessid");
			aditem.D_BUSINESSNAME = PerfHelper
					.getStringData("nowbusinessname");
			aditem.D_BUILDINGID = PerfHelper.getStringData("nowbuildingid");
			aditem.D_BUILDINGNAME = PerfHelper
					.getStringData("nowbuildingname");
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
		user_fanghao.setText(room);
		user_address = (TextView) findViewById(R.id.user_address);
		user_loucheng = (TextView) findViewById(R.id.user_loucheng);
		user_loucheng.setOnClickListener(this);
		user_loucheng.setText(PerfHelper.getStringData("nowfloorname"));
		user_stime.setOnClickListener(this);
		user_pay_zhifubao = (ImageView) findViewById(R.id.user_pay_zhifubao);
		user_pay_hdfk = (ImageView) findViewById(R.id.user_pay_hdfk);
		user_pay_wx = (ImageView) findViewById(R.id.user_pay_wx);
		user_youhuijuan = (TextView) findViewById(R.id.user_youhuijuan);
		findViewById(R.id.user_youhuijuan_view).setOnClickListener(this);
		user_pay_wx.setOnClickListener(this);
		user_pay_zhifubao.setOnClickListener(this);
		user_pay_hdfk.setOnClickListener(this);
		findViewById(R.id.title_back_view).setOnClickListener(this);
		user_dingdan_list = (ListView) findViewById(R.id.user_dingdan_list);
		mListitems = (List<CommodityMsg>) getIntent().getSerializableExtra(
				"item");
		// With no list in the intent the adapter is never set; getMenus runs only here, so the
		// totals stay as the layout sets them.
		if (mListitems != null) {
			getMenus();
			user_dingdan_list.setAdapter(new RouteSwipeAdapter(this));
		}
		user_address.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		putmsg();
	}

	/**
	 * Shows the chosen business and building, then fetches the seller's meal times off the UI
	 * thread. time_list and time_item stay null until the request succeeds, and a failed request
	 * only logs.
	 */
	public void putmsg() {
		user_address.setText(aditem.D_BUSINESSNAME + "  "
				+ aditem.D_BUILDINGNAME);
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("sellerId", getIntent()
						.getStringExtra("sellerId")));
				try {
					String t = MySSLSocketFactory.getinfo(getResources()
							.getString(R.string.pyxx_songcan_mealtime), param);
					List<Listitem> items = GetMealtimeThread.parseJson(t);
					// time_item is set last, so a tap never sees it before its titles.
					time_list = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						time_list[i] = items.get(i).title;
					}
					time_item = items;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * resultCode is not checked; any returned intent that carries data is applied.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case YOUHUIJUAN:
			if (data != null) {
				youhui_item = (Listitem) data.getSerializableExtra("item");
				// A picked coupon changes the total, so getMenus runs again to apply its value.
				user_youhuijuan.setText(youhui_item.preferential + "元优惠劵");
				getMenus();
			}
			break;
		case CITY:
			if (data != null) {
				aditem = (Address_item) data.getSerializableExtra("item");
				user_address.setText(aditem.D_BUSINESSNAME + "  "
						+ aditem.D_BUILDINGNAME);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The current address goes to the picker, and its result arrives in onActivityResult under
		// CITY.
		case R.id.user_address:
			// 选择地址
			Intent intent = new Intent();
			intent.setClass(this, MyCityActivity.class);
			intent.putExtra("type", "dingdan");
			intent.putExtra("item", aditem);
			startActivityForResult(intent, CITY);
			break;
		// The floor picker is started without asking for a result; the floor label is refreshed
		// from the stored "nowfloorname" in onResume.
		case R.id.user_loucheng:
			// 选择小位置
			Intent intent_l = new Intent();
			intent_l.setClass(this, MyLouchengActivity.class);
			intent_l.putExtra("type", "dingdan");
			intent_l.putExtra("id", aditem.D_BUILDINGID);
			startActivity(intent_l);
			break;
		// The three pay options act as one choice: the picked image gets the _n drawable, the
		// other two get _h, and payType follows.
		case R.id.user_pay_wx:
			user_pay_wx.setBackgroundResource(R.drawable.dingdan_gouxuan_n);
			user_pay_zhifubao
					.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			user_pay_hdfk.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			payType = "tenpay";
			break;
		case R.id.user_pay_zhifubao:
			user_pay_wx.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			user_pay_zhifubao
					.setBackgroundResource(R.drawable.dingdan_gouxuan_n);
			user_pay_hdfk.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			payType = "alipay";
			break;
		case R.id.user_pay_hdfk:
			user_pay_wx.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			user_pay_zhifubao
					.setBackgroundResource(R.drawable.dingdan_gouxuan_h);
			user_pay_hdfk.setBackgroundResource(R.drawable.dingdan_gouxuan_n);
			payType = "unpaid";
			break;
		case R.id.user_go_date:
			// Without loaded meal times the dialog is not shown and a toast appears instead.
			if (time_item != null && time_item.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("选择配送时间");
				builder.setItems(time_list,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog's index maps straight into time_item, because
								// time_list was filled in the same order.
								user_stime.setText(time_item.get(which).title);
								time_id = time_item.get(which).nid;
							}
						});
				builder.show();
			} else {
				Utils.showToast("暂无送餐时间");
			}

			break;
		case R.id.user_youhuijuan_view:// 选择优惠卷
			Intent intent_yh = new Intent();
			intent_yh.setClass(this, SimpleActivity.class);
			// 网络请求参数
			Listitem item = new Listitem();
			// The coupon page gets "lunch" for order types lunch and hot and "tea" for any other
			// type, plus the marker "unused".
			if (type.equals("lunch") || type.equals("hot")) {
				item.title = "lunch";
			} else {
				item.title = "tea";
			}
			item.des = "unused";
			intent_yh.putExtra("item", item);// 只用送餐用的
			intent_yh.putExtra("type", "dingdan");
			intent_yh.putExtra("BUNDLE_KEY_PAGE",
					SimpleBackPage.YOUHUIJIAN.getValue());
			startActivityForResult(intent_yh, YOUHUIJUAN);
			break;
		case R.id.send_btn:
			// The coupon value is added back to the discounted total in the minimum check. With
			// z_price_num "15", a coupon of "8" and deliveryMoney "20", the check compares 23 with
			// 20 and passes.
			double price = 0;
			if (youhui_item != null) {
				price = Double.parseDouble(youhui_item.preferential);
			}
			// The count label has the form "共N份"; removing those two characters leaves N, so "共0份"
			// stops the order.
			if (z_fenshu.getText().toString().trim().replace("共", "")
					.replace("份", "").equals("0")) {
				Utils.showToast("未添加套餐");
			} else if (Double.parseDouble(z_price_num) + price < Double
					.parseDouble(getIntent().getStringExtra("deliveryMoney"))) {
				Utils.showToast("金额未达到最低配送金额"
						+ getIntent().getStringExtra("deliveryMoney") + "元");
			} else if (user_name.getText().toString().trim().equals("")
					|| user_phone.getText().toString().trim().equals("")
					|| user_fanghao.getText().toString().trim().equals("")
					|| user_loucheng.getText().toString().trim().equals("")
					|| user_stime.getText().toString().trim().equals("")) {
				Utils.showToast("请将信息填写完整，以便我们更好的服务");
			} else if (payType.equals("tenpay")
					&& !(CityLifeApplication.WXapi.getWXAppSupportAPI() >= 0x22000001)) {
				Utils.showToast("目前版本微信暂不支持支付，请更新到最新版本");
			} else {
				// 提交
				Utils.showProcessDialog(DingdanShangJiaActivity.this,
						"提交订单，请稍等");
				// The progress dialog shown above is dismissed in onPostExecute.
				new AddorderAsyc().execute();
			}
			break;
		case R.id.title_back_view:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the order on a background thread, then on the UI thread decides which payment to start
	 * from the server's reply.
	 */
	class AddorderAsyc extends AsyncTask<Void, Void, HashMap<String, Object>> {
		public AddorderAsyc() {

		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// userId，buildingId
			String commodities = "";
			// Each selected item adds "id,num_". Items 7×2 and 9×1 give "7,2_9,1_", with an
			// underscore at the end.
			for (CommodityMsg cms : mMenuHash) {
				commodities += cms.id + "," + cms.num + "_";
			}
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The sign is an MD5 of userId, buildingId and payType in that order, with the key
			// added at the end; changing any of these values or their order changes the signature.
			String sign = MD5.MD5Encode("userId=" + PerfHelper.getStringData("usernameid") + "&buildingId="
					+ aditem.D_BUILDINGID + "&payType=" + payType + "&key=YOUR_SIGN_KEY");
			param.add(new BasicNameValuePair("sign", sign));
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("usernameid")));
			param.add(new BasicNameValuePair("name", user_name.getText().toString().trim()));
			// A "yes" in the "seller" extra sends the order under sellerId; otherwise it goes
			// under the address's businessId.
			if (getIntent().getStringExtra("seller").equals("yes")) {
				param.add(new BasicNameValuePair("sellerId", getIntent().getStringExtra("sellerId")));
			} else {
				param.add(new BasicNameValuePair("businessId", aditem.D_BUSINESSID));
			}
			param.add(new BasicNameValuePair("businessName", aditem.D_BUSINESSNAME));
			param.add(new BasicNameValuePair("buildingId", aditem.D_BUILDINGID));
			param.add(new BasicNameValuePair("buildingName", aditem.D_BUILDINGNAME));
			param.add(new BasicNameValuePair("floorId", PerfHelper.getStringData("nowfloorid")));
			param.add(new BasicNameValuePair("floorName", PerfHelper.getStringData("nowfloorname")));
			param.add(new BasicNameValuePair("room", user_fanghao.getText().toString().trim()));
			param.add(new BasicNameValuePair("phone", user_phone.getText().toString().trim()));
			param.add(new BasicNameValuePair("total", z_price_num));
			param.add(new BasicNameValuePair("payType", payType));
			param.add(new BasicNameValuePair("mealtimeId", time_id));
			param.add(new BasicNameValuePair("commodities", commodities));
			// The coupon id is sent only when a coupon was picked.
			if (youhui_item != null) {
				// 使用优惠劵
				param.add(new BasicNameValuePair("couponIds", youhui_item.nid));
			}
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String str = MySSLSocketFactory.getinfo(
						getResources().getString(R.string.pyxx_songcan_addorder), param);
				if (ShareApplication.debug) {
					System.out.println("提交订单返回:" + str);
				}
				Listitem order = parseJson(str);
				mhashmap.put("responseCode", order.nid);
				mhashmap.put("results", order.des);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				// A null map tells onPostExecute the request or the parsing failed.
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}

		/**
		 * When code is not 1, nid takes the code and des takes "msg". When code is 1, nid becomes
		 * "1" and des holds the "data" object as JSON text. Without a "code" key, nid and des stay
		 * as a new Listitem has them.
		 */
		public Listitem parseJson(String jsonRespon) throws Exception {
			Listitem item = new Listitem();
			JSONObject jsonobj = new JSONObject(jsonRespon);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code") != 1) {
					item.nid = jsonobj.getString("code");
					item.des = jsonobj.getString("msg");
				} else {
					JSONObject obj = jsonobj.getJSONObject("data");
					item.nid = "1";
					item.des = obj.toString();
				}
			}
			return item;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// With no network, a network error is shown before the result is looked at.
			if (!Utils.isNetworkAvailable(DingdanShangJiaActivity.this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			if (result == null) {
				Utils.showToast("请求失败");
				return;
			} else if ("0".equals(result.get("responseCode"))) {
				Utils.showToast("" + result.get("results"));
			} else if ("1".equals(result.get("responseCode"))) {
				if (payType.equals("tenpay")) {
					Utils.showToast("订单生产成功，跳转微信支付");
					JSONObject jsonobj;
					try {
						// For code "1", the results field holds the data object, and here it is
						// parsed again to get the payment fields.
						jsonobj = new JSONObject("" + result.get("results"));
						send_wx(jsonobj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (payType.equals("alipay")) {
					Utils.showToast("订单生产成功，跳转支付宝支付");
					Pay_item item = new Pay_item();
					try {
						JSONObject jsonobj = new JSONObject(""
								+ result.get("results"));
						item.setOrdercode(jsonobj.getString("orderCode"));
						// The order code is stored before Alipay starts, because mHandler reads it
						// to confirm the payment.
						orderCode = jsonobj.getString("orderCode");
						item.setTitle(jsonobj.getString("title"));
						item.setTotal(jsonobj.getString("total"));
						// 转到支付宝
						if (Double.parseDouble(jsonobj.getString("total")) == 0) {
							Utils.showToast("下单成功");
							finish();
						} else {
							PaySubmit.Pay_Alipay(DingdanShangJiaActivity.this,
									item, mHandler);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showToast("请求失败");
					}
				} else if (payType.equals("")) {
				}
			} else {
				Utils.showToast("" + result.get("results"));
			}
		}
	}

	public void things(View view) {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// An empty stored floor name leaves the label unchanged, so the text set in initview
		// stays.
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
	 * Rebuilds mMenuHash and the totals from mListitems. Example: items 2×"10" and 1×"5" give 25
	 * for 3 items; a coupon of "8" makes 17; freight "3" makes 20. With rules "20,5" and "30,10",
	 * only 20 reaches a threshold, so 5 is taken off and the total is 15.
	 */
	public void getMenus() {
		double price = 0.0;
		double jian = 0.0;
		int num = 0;
		// An empty list, for example after the last row is removed in the adapter, closes the
		// screen.
		if (mListitems.size() != 0) {
			mMenuHash.clear();
			for (CommodityMsg commodity : mListitems) {
				if (commodity.num > 0) {
					mMenuHash.add(commodity);
					// 总金额
					price += commodity.num * Double.parseDouble(commodity.newPrice);
					num += commodity.num;
				}
			}
			if (mMenuHash.size() == 0) {
				z_fenshu.setText("共0份");
				z_price.setText("￥0元");
			} else {
				if (youhui_item != null) {
					// A coupon worth more than the subtotal brings it down to zero, not below, and
					// freight is added after that.
					if (price < Double.parseDouble(youhui_item.preferential)) {
						price = 0;
					} else {
						price = price - Double.parseDouble(youhui_item.preferential);
					}
				}
				if (!youfei.equals("")) {
					price = price + Double.parseDouble(youfei);
				}
				if (huodong_type.equals("reduce")) {
					// 减多少 总金额以上的
					if (huodong_reduce != null && huodong_reduce.size() > 0) {
						// Thresholds are inclusive. A later matching entry replaces an earlier
						// one, so the order of the list decides which reduction applies.
						for (String s : huodong_reduce) {
							String[] reduces = s.split(",");
							if (price > Double.parseDouble(reduces[0])
									|| price == Double
											.parseDouble(reduces[0])) {
								jian = Double.parseDouble(reduces[1]);
							}
						}
						price = price - jian;
					}
				}
				z_fenshu.setText("共" + num + "份");
				if (!youfei.equals("")) {
					z_price.setText("￥" + DensityUtil.convert(price + "") + "元   邮费:"
							+ youfei + "元");
				} else {
					z_price.setText("￥" + DensityUtil.convert(price + "") + "元");
				}

				// Stored unformatted; only the labels go through DensityUtil.convert.
				z_price_num = price + "";
			}
		} else {
			finish();
		}
	}

	/**
	 * Displays mListitems rows; its plus and minus buttons change the shared items and call
	 * getMenus, so the totals stay in step.
	 */
	class RouteSwipeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public RouteSwipeAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their views, but the listeners below are set again on every call,
			// so they always use the current position.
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
			TextView title = (TextView) convertView
					.findViewById(R.id.listitem_title);
			final TextView price = (TextView) convertView
					.findViewById(R.id.listitem_price);

			price.setText("￥"
					+ DensityUtil.convert(mListitems.get(position).newPrice));// 显示价格

			title.setText(mListitems.get(position).title);
			num.setText(mListitems.get(position).num + "");
			jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jian.setVisibility(View.VISIBLE);
					num.setVisibility(View.VISIBLE);
					// The row price shows the unit price times the new quantity; the order total
					// is recomputed through getMenus.
					mListitems.get(position).num = mListitems.get(position).num + 1;
					num.setText(mListitems.get(position).num + "");
					price.setText("￥"
							+ DensityUtil
									.convert((Double.parseDouble(mListitems
											.get(position).newPrice) * mListitems
											.get(position).num)
											+ ""));
					getMenus();
				}
			});
			jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The quantity never goes below zero; a row that reaches zero is removed from
					// mListitems before the totals are recomputed.
					if (mListitems.get(position).num > 0) {
						mListitems.get(position).num = mListitems
								.get(position).num - 1;
						num.setText(mListitems.get(position).num + "");
					}
					price.setText("￥"
							+ DensityUtil
									.convert((Double.parseDouble(mListitems
											.get(position).newPrice) * mListitems
											.get(position).num)
											+ ""));
					if (mListitems.get(position).num == 0) {

						mListitems.remove(position);
						RouteSwipeAdapter.this.notifyDataSetChanged();
					}
					getMenus();
				}
			});
			return convertView;
		}

	}

	String orderCode = "";
	/**
	 * Receives the Alipay result. For what 1, a result code of "9000" also sends the signed
	 * orderCode to the order callback on a new thread. For both 1 and 2 the result text is shown
	 * and the screen closes.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (result.getCode().equals("9000")) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							// The callback is signed the same way as the order: an MD5 of
							// "orderCode=…&key=…".
							param.add(new BasicNameValuePair("sign", MD5.MD5Encode("orderCode="
									+ orderCode + "&key=" + "YOUR_SIGN_KEY")));
							param.add(new BasicNameValuePair("orderCode", orderCode));
							try {
								MySSLSocketFactory.getinfo(getResources().getString(
										R.string.pyxx_songcan_order_huidiao), param);

							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
				Utils.showToast(result.getResult());
				finish();
				break;
			case 2:
				Utils.showToast(result.getResult());
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Builds the WeChat pay request from the fields the server returned and keeps the orderCode.
	 * If any field is missing, a failure toast is shown and nothing is sent. Otherwise it
	 * registers the app id, sends the request and closes the screen.
	 */
	public void send_wx(JSONObject json) {
		PayReq req = new PayReq();
		try {
			req.appId = app_id;
			req.partnerId = parent_key;
			req.prepayId = json.getString("prepayid");
			req.packageValue = json.getString("package");
			req.nonceStr = json.getString("nonce_str");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("sign");
			orderCode = json.getString("orderCode");
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showToast("请求失败");
			return;
		}
		CityLifeApplication.WXapi.registerApp(app_id);
		CityLifeApplication.WXapi.sendReq(req);
		finish();
	}
}
