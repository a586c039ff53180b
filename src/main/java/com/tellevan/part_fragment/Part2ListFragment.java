/*
 * Shows a server-supplied list of items for one category string, lets the user raise or lower a
 * count on each row, and hands the chosen rows to an order screen. onCreateView inflates the
 * layout once and reuses it. findview wires the views and starts getDataFromNet. Its Volley
 * callbacks parse the JSON into mListitems and post message codes to mHandler, which either builds
 * RouteSwipeAdapter or shows the no-data view. Each count change in a row calls getMenus, which
 * rebuilds mMenuHash and the totals from mListitems; the order button reads mMenuHash. Result code
 * 100 from the order screen reloads the list.
 */
package com.tellevan.part_fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.baseview.XListViewFooter;
import com.tellevan.entity.CommodityMsg;
import com.tellevan.entity.DensityUtil;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.DingdanActivity;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_asynctask.GetUsermsgThread;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Part2ListFragment extends Fragment implements View.OnClickListener {

	/**
	 * getDataFromNet's parameter and parseJson's local variable are both named count, so each
	 * hides this field inside its own body.
	 */
	final int		count		= 300;
	/**
	 * Static, so every instance shares it. findview sets it from the display's pixel width, and it
	 * sizes the swipe offsets.
	 */
	static public int deviceWidth	= 0;

	private String	parttype;
	/**
	 * onSaveInstanceState appends getId() to this key, so fragments with different ids keep
	 * separate values in one Bundle; onCreateView reads the value back with getString.
	 */
	private static final String	KEY_CONTENT	= "Part2ListFragment:parttype";
	protected ImageLoader		imageLoader;
	DisplayImageOptions			options;

	Context						mContext;
	public View					mLoading_hasdate, mLoading_nodate;
	private List<CommodityMsg>	mListitems;
	public XListViewFooter		mFooterView;
	public SwipeListView		mSwipeListView;
	
	private RouteSwipeAdapter	mAdapter;
	public BaseFragment.ListAdapter	mlistAdapter;
	View						main_view;
	public View					mLoading;

	LinearLayout				containers;
	View						caidan_view;
	/**
	 * Holds the same CommodityMsg objects as mListitems whose num is above zero. getMenus rebuilds
	 * it, and the order button passes it on.
	 */
	private List<CommodityMsg>	mMenuHash;

	private TextView			menu_num_text;

	private TextView			menu_price_text;

	/**
	 * The type string decides the request parameters, the swipe mode and whether rows get a cancel
	 * action. findview calls equals on it, so it must be set before the first view is created.
	 */
	public static Part2ListFragment newInstance(String type) {
		Part2ListFragment fragment = new Part2ListFragment();
		fragment.init(type);
		return fragment;
	}

	public void init(String title) {
		this.parttype = title;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_CONTENT + getId(), parttype);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public Part2ListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {

		// Restores the type only when nothing set it, as after recreation through the no-argument
		// constructor.
		if (parttype == null &&   savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT + getId())) {
			parttype = savedInstanceState.getString(KEY_CONTENT + getId());
		}
		
		// main_view and the lists are built only on the first call, so item counts survive view
		// recreation. On later calls the old container is emptied first: main_view must lose its
		// parent before another ViewGroup can add it.
		if(main_view==null){
			main_view = inflater.inflate(R.layout.part2_list, null);
			mContext = inflater.getContext();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			findview();
		}else{
			if(containers!=null){
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		
		
		return containers;
	}

	public void findview() {

		caidan_view = main_view.findViewById(R.id.dingdan_btn);
		// resetViewBeforeLoading clears recycled row icons before a new image arrives. Images are
		// cached on disk, decoded as RGB_565 and faded in over 100 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100)).build();
		imageLoader = ImageLoader.getInstance();
		// Three outcomes: a toast when nothing is chosen, the login screen when the preference
		// flag is false, and otherwise the order screen. The order screen is started with request
		// code 101, which onActivityResult checks.
		main_view.findViewById(R.id.dingdan_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/** 是否已选择套餐 **/
				if (mMenuHash.size() == 0) {
					Utils.showToast("赶快选择你心仪的套餐吧！");
				} else if (!PerfHelper.getBooleanData("p_user_login")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), Login_dailog_Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), DingdanActivity.class);
					// mMenuHash is an ArrayList, which implements Serializable, so the cast holds.
					intent.putExtra("item", (Serializable) mMenuHash);

					intent.putExtra("type", parttype);
					intent.putExtra("seller", "no");
					startActivityForResult(intent, 101);
				}
			}
		});

		mLoading = main_view.findViewById(R.id.loading);
		mLoading_nodate = main_view.findViewById(R.id.laoding_no_date);
		mLoading_hasdate = main_view.findViewById(R.id.laoding_has_date);
		menu_num_text = (TextView) main_view.findViewById(R.id.menu_num_text);
		menu_price_text = (TextView) main_view.findViewById(R.id.menu_price_text);
		mMenuHash = new ArrayList<CommodityMsg>();

		mSwipeListView = (SwipeListView) main_view.findViewById(R.id.list);
		mListitems = new ArrayList<CommodityMsg>();
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		

		mFooterView = new XListViewFooter(mContext);

		// The guard keeps the footer from being added twice to the list.
		if (mSwipeListView.getFooterViewsCount() == 0) {
			mSwipeListView.addFooterView(mFooterView);
		}
		mFooterView.hide();

		mSwipeListView.setSwipeListViewListener(new SwipeListViewListener());
		// Only hot and lunch allow a left swipe that reveals each row's back view. With integer
		// math the offset is deviceWidth*3/4, e.g. 810 for a 1080-pixel screen. Other types turn
		// swiping off.
		if (parttype.equals("hot")||parttype.equals("lunch")) {

			mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
			mSwipeListView.setOffsetLeft(deviceWidth *3/4 ); // left

		} else {

			mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			mSwipeListView.setOffsetLeft(deviceWidth); // left

		}

		mSwipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		mSwipeListView.setAnimationTime(0); // Animation time when scrolling
		mSwipeListView.setSwipeOpenOnLongPress(false); // If it's true you can
														// open an item with a
														// long press;

		initdata();
	}

	public void initdata() {
		
		
		
		// Asks for page 1 with size 100. The last argument is the type that getParams reads.
		getDataFromNet("", parttype, 1, 100, true, parttype);
	}

	@Override
	public void onClick(View v) {

	}
	
	
	/** 创建订单后刷新数据 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 100 reloads the list and, for a logged-in user, starts GetUsermsgThread; any
		// other result does nothing.
		if (requestCode == 101) {
			
			switch (resultCode) {
			case 100:
				initdata();
				if (PerfHelper.getBooleanData("p_user_login")) {

					new GetUsermsgThread(ShareApplication.share, "").start();
				}
				
				
				break;
			default:
				break;
			}

		}
	}
	

	/**
	 * getDataFromNet posts these codes to this Handler, and every message first hides mLoading.
	 * 1001 binds a new adapter, 1004 reports failure or an empty result, and 1011 drops
	 * mlistAdapter's data.
	 */
	Handler	mHandler	= new Handler() {
							@Override
							public void handleMessage(Message msg) {
								mLoading.setVisibility(View.GONE);
								switch (msg.what) {
									case 1001 :
										mLoading_nodate.setVisibility(View.GONE);
										if (ShareApplication.debug)
											System.out.println("商品返回:" + "数据刷新");
										// The adapter reads the mListitems field directly, so it
										// always shows whatever list the last successful parse
										// stored.
										mAdapter = new RouteSwipeAdapter(mContext, mSwipeListView);
										mSwipeListView.setAdapter(mAdapter);
										
										break;
									case 1004 :
										// Only an empty list gets the tap-to-retry listener and a
										// visible loading view. The no-data view ends up visible
										// in both branches below, even when earlier items exist.
										if (mListitems == null || mListitems.size()<=0) {
											mLoading_nodate.setVisibility(View.VISIBLE);
											mLoading_nodate.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													getDataFromNet("", parttype, 1, 100, true, parttype);
													mLoading_nodate.setVisibility(View.GONE);
												}
											});
											mLoading.setVisibility(View.VISIBLE);
										}

										// The toast shows the network error when there is no
										// connection. Otherwise it shows the server or exception
										// message, when one was attached.
										if (!Utils.isNetworkAvailable(mContext)) {
											Utils.showToast(R.string.network_error);
											mLoading_nodate.setVisibility(View.VISIBLE);
										} else {
											if (msg.obj != null)
												Utils.showToast(msg.obj.toString());
											mLoading_nodate.setVisibility(View.VISIBLE);
										}
										break;
									// Shows the loading and no-data views, and the attached
									// message as a toast when there is one.
									case 1007 :
										mHandler.sendEmptyMessage(1002);
										mLoading.setVisibility(View.VISIBLE);
										if (msg.obj != null) {
											Utils.showToast(msg.obj.toString());
											mLoading_nodate.setVisibility(View.VISIBLE);
										} else {// 显示重新加载页面
											mLoading_nodate.setVisibility(View.VISIBLE);
										}
										break;
									// mlistAdapter is cleared and set to null only when its datas
									// list exists.
									case 1011 :
										mLoading_nodate.setVisibility(View.GONE);
										if (mlistAdapter != null) {
											if (mlistAdapter.datas != null) {
												mlistAdapter.datas.clear();
												mlistAdapter = null;
											}
										}
										break;
								}
							};
						};
	

	/**
	 * Sends a POST request through the shared Volley queue. A parsed non-empty list sends 1001. An
	 * empty list, a parse failure or a network error sends 1004. Of the parameters, only page,
	 * count and the final parttype are read.
	 */
	public void getDataFromNet(String url, String oldtype, final int page, final int count, boolean isfirst, final String parttype) {
		StringRequest strReq = new StringRequest(Request.Method.POST, ShareApplication.share.getResources().getString(R.string.pyxx_songcan_commodity), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					if (ShareApplication.debug)
						Log.i("类型:", response);
					// Every ASCII apostrophe becomes ‘ before parsing. If parsing throws,
					// mListitems keeps its previous contents. An empty data array replaces it with
					// an empty list, and the adapter shown is told at once.
					mListitems = parseJson(response.replaceAll("'", "‘"));
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();

					if (mListitems != null && mListitems.size() > 0) {
						mHandler.sendEmptyMessage(1001);

					} else {
						mHandler.sendEmptyMessage(1004);
					}

				} catch (DataException e) {
					mHandler.obtainMessage(1004, e.getMessage()).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1004);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				Log.i("异常", error.toString());
				mHandler.sendEmptyMessage(1004);
			}

		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("platform", "android");
				map.put("mobile", Build.MODEL);
				// The final parttype parameter hides the field here. For example, hot sends
				// type=lunch with isRecommend=yes, while any other value such as dinner sends
				// type=dinner.
				if (parttype.equals("hot")) {
					map.put("isRecommend", "yes");
					map.put("type", "lunch");
				} else {
					map.put("type", parttype);
				}
				// Numbers go as strings, e.g. page 1 becomes "1".
				map.put("page", page + "");
				map.put("size", count + "");
				map.put("businessId", PerfHelper.getStringData("nowbusinessid"));
				if (ShareApplication.debug)
					Log.i("请求接口", ShareApplication.share.getResources().getString(R.string.pyxx_songcan_commodity));
				return map;
			}
		};
		ShareApplication.requestQueue.add(strReq);
	}

	/**
	 * Builds a fresh list on each call, so the old objects and their counts are not reused.
	 */
	public List<CommodityMsg> parseJson(String json) throws Exception{
		List<CommodityMsg> listitems = new ArrayList<CommodityMsg>();

		JSONObject jsonobj = new JSONObject(json);
		// A code other than 1 throws DataException with the server's msg. A response with no code
		// field is taken as successful. onResponse sends 1004 for either failure, with the
		// server's msg for a DataException.
		if (jsonobj.has("code")) {
			if (jsonobj.getInt("code") != 1) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// getJSONArray throws when data is missing or is not an array, and onResponse turns that
		// into 1004.
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			CommodityMsg commodity = new CommodityMsg();
			JSONObject obj = jsonay.getJSONObject(i);

			// id is read outside the inner try. A row without id aborts the whole parse, while a
			// failure on the optional fields below keeps the item as filled so far.
			commodity.id = obj.getString("id");
			try {
				if (obj.has("title"))
					commodity.title = obj.getString("title");
				if (obj.has("logo"))
					commodity.logo = obj.getString("logo");
				if (obj.has("newPrice"))
					commodity.newPrice = obj.getString("newPrice");
				if (obj.has("couponAble"))
					commodity.couponAble = obj.getString("couponAble");
				if (obj.has("type"))
					commodity.type = obj.getString("type");
				if (obj.has("surplus"))
					commodity.surplus = obj.getString("surplus");
				if (obj.has("mark"))
					commodity.mark = obj.getString("mark");
				// isOrder and sellerId come from the top-level object, not from the row, so every
				// item gets the same values.
				if (jsonobj.has("isOrder"))
					commodity.isOrder = jsonobj.getString("isOrder");
				if (jsonobj.has("sellerId"))
					commodity.sellerId = jsonobj.getString("sellerId");

			} catch (Exception e) {
			}

			listitems.add(commodity);
		}

		return listitems;
	}

	/** 获取当前选中的套餐 **/
	public void getMenus() {

		// Sums num times newPrice over the chosen items. For example, num 2 at "12.5" plus num 1
		// at "8" gives num 3 and price 33.0, shown as "3份" and DensityUtil.convert("33.0"). A
		// chosen item whose newPrice is not numeric makes parseDouble throw.
		double price = 0;
		int num = 0;

		mMenuHash.clear();
		for (CommodityMsg com : mListitems) {
			if (com.num > 0) {
				mMenuHash.add(com);
				price = price + com.num * Double.parseDouble(com.newPrice);
				num = num + com.num;
			}
		}

		// With no chosen items, both totals are emptied and hidden.
		if (mMenuHash.size() == 0) {
			menu_num_text.setText("");
			menu_price_text.setText("");
			menu_num_text.setVisibility(View.GONE);
			menu_price_text.setVisibility(View.GONE);
		} else {
			menu_num_text.setText(num + "份");
			menu_price_text.setText(DensityUtil.convert(price + ""));
			menu_num_text.setVisibility(View.VISIBLE);
			menu_price_text.setVisibility(View.VISIBLE);
		}

		// Posted through mHandler, so it runs after the current call returns. It reapplies
		// bottom-aligned wrap-content params with a 30-pixel bottom margin to the order button
		// each time.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.setMargins(0, 0, 0, 30);
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				caidan_view.setLayoutParams(mLayoutParams);
			}
		});

	}

	/**
	 * Fades alpha and scaleX from 1 to 0 and back over 500 ms. Before that, it places overlay at
	 * the view's screen coordinates, so initOverlay must already have set overlay.
	 */
	public void propertyValuesHolder(View view) {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		@SuppressWarnings("deprecation")
		AbsoluteLayout.LayoutParams mLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, location[0], location[1]);
		overlay.setLayoutParams(mLayoutParams);

		System.out.println("---:" + location[0]);
		System.out.println("---:" + location[1]);
		ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(500).start();
	}

	WindowManager	windowManager;
	private TextView		overlay;

	/**
	 * Adds a full-screen, translucent window that cannot take focus or touches, and places its
	 * text view at fixed coordinates 652, 510. Both mContext and getActivity must be available.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.city_show_right_letter, null);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		overlay = (TextView) view.findViewById(R.id.text);
		@SuppressWarnings("deprecation")
		AbsoluteLayout.LayoutParams mLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 652, 510);
		overlay.setLayoutParams(mLayoutParams);
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(view, lp);
	}

	private void startAnimation(ImageView imageView) {

	}

	/** 待定 **/
	private static void calculate(float[][] points) {
		// Fits y = ax² + bx + c through the three points and only prints the result. a comes from
		// the closed-form ratio, b from the slope of the first two points minus a(x1 + x2), and c
		// from the first point. For (0,0), (1,1), (2,4): a = -2/-2 = 1, b = 1 - 1 = 0, c = 0.
		// Equal x values make a divisor zero, so the float results become infinite or NaN.
		float x1 = points[0][0];
		float y1 = points[0][1];
		float x2 = points[1][0];
		float y2 = points[1][1];
		float x3 = points[2][0];
		float y3 = points[2][1];

		float a = ((x2 - x3) * y1 + (x3 - x1) * y2 + (x1 - x2) * y3) / (x1 * x1 * (x2 - x3) + x2 * x2 * (x3 - x1) + x3 * x3 * (x1 - x2));
		float b = ((y1 - y2) / (x1 - x2)) - a * (x1 + x2);

		float c = y1 - a * x1 * x1 - b * x1;
		System.out.println("-a->" + a + " b->" + b + " c->" + c);
	}

	/**
	 * Any front-view click, any row starting to open and any list change close open rows, so an
	 * open row shuts as soon as another opens.
	 */
	class SwipeListViewListener extends BaseSwipeListViewListener {

		public SwipeListViewListener() {
			super();
		}

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			mSwipeListView.closeOpenedItems();
		}

		@Override
		public void onStartOpen(int position, int action, boolean right) {
			super.onStartOpen(position, action, right);
			mSwipeListView.closeOpenedItems();
		}

		@Override
		public void onListChanged() {
			super.onListChanged();
			mSwipeListView.closeOpenedItems();
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			Log.d("MainActivity", "ondismiss");
		}
	}

	/**
	 * Binds rows by position from the fragment's mListitems. Its own mSwipeListView field hides
	 * the fragment's field, and the inflater is built from the fragment's mContext rather than the
	 * context argument.
	 */
	class RouteSwipeAdapter extends BaseAdapter {

		private LayoutInflater	mInflater;
		private SwipeListView	mSwipeListView;

		public RouteSwipeAdapter(Context context, SwipeListView swipeListView) {
			mSwipeListView = swipeListView;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so each visibility below is set in every branch rather than left
			// from an earlier item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_part_duihuan, null);
			}

			final View cancel = convertView.findViewById(R.id.listitem_cancel);

			final ImageView jia = (ImageView) convertView.findViewById(R.id.listitem_jia);
			final ImageView jian = (ImageView) convertView.findViewById(R.id.listitem_jian);
			final TextView num = (TextView) convertView.findViewById(R.id.listitem_num);
			TextView title = (TextView) convertView.findViewById(R.id.listitem_title);
			TextView price = (TextView) convertView.findViewById(R.id.listitem_price);
			TextView fen = (TextView) convertView.findViewById(R.id.listitem_fen);
			fen.setText("剩余" + mListitems.get(position).surplus + "份");
			price.setText("￥" + DensityUtil.convert(mListitems.get(position).newPrice));
			title.setText(mListitems.get(position).title);

			num.setText(mListitems.get(position).num + "");

			ImageView icon = (ImageView) convertView.findViewById(R.id.listitem_icon);
			ImageView shouqing = (ImageView) convertView.findViewById(R.id.listitem_shouqing);
			/** 是否售罄 **/
			if (mListitems.get(position).mark.equals("soldout")) {
				shouqing.setVisibility(View.VISIBLE);
				jia.setVisibility(View.GONE);
				jian.setVisibility(View.GONE);
				num.setVisibility(View.GONE);
			} else {
				shouqing.setVisibility(View.GONE);
				jia.setVisibility(View.VISIBLE);
				if (mListitems.get(position).num > 0) {
					jian.setVisibility(View.VISIBLE);
					num.setVisibility(View.VISIBLE);
				} else {
					jian.setVisibility(View.GONE);
					num.setVisibility(View.GONE);
				}

			}

			// A logo longer than five characters is loaded as an image URI. Anything shorter, such
			// as an empty string, gets the placeholder drawable.
			if (mListitems.get(position).logo.length() > 5) {// 判断是否存在图片
				imageLoader.displayImage(mListitems.get(position).logo, icon, options);
			} else {
				icon.setImageResource(R.drawable.item_head_bg);
			}
			/** 当前是否可下单 **/
			if (mListitems.get(position).isOrder.equals("true")) {
				// Plus raises the item's count, shows the controls and recomputes the totals. The
				// listener captures position and this row's views.
				jia.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						jian.setVisibility(View.VISIBLE);
						num.setVisibility(View.VISIBLE);
						mListitems.get(position).num = mListitems.get(position).num + 1;

						num.setText(mListitems.get(position).num + "");

						getMenus();

					}
				});

				// Minus never goes below zero; on reaching zero it hides the minus and count
				// views.
				jian.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListitems.get(position).num > 0) {
							mListitems.get(position).num = mListitems.get(position).num - 1;
							num.setText(mListitems.get(position).num + "");
							if (mListitems.get(position).num == 0) {
								jian.setVisibility(View.GONE);
								num.setVisibility(View.GONE);
							}
						} else {
							jian.setVisibility(View.GONE);
							num.setVisibility(View.GONE);
						}

						getMenus();

					}
				});
				// Only swipeable types get the cancel action. It closes the swiped row, sets the
				// count to 0 and recomputes the totals.
				if (parttype.equals("hot")||parttype.equals("lunch")) {
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSwipeListView.closeAnimate(position);
							jian.setVisibility(View.GONE);
							num.setVisibility(View.GONE);
							mListitems.get(position).num = 0;
							getMenus();
						}

					});
				}

			} else {

				// When isOrder is not "true", plus only shows a toast and minus gets no new
				// listener.
				jia.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.showToast("已经过了下单时间，明天再来吧!");
					}
				});
			}

			// Runs on every row bind, so the totals refresh whenever a row is drawn. Each call
			// walks all of mListitems.
			getMenus();

			return convertView;
		}

		@Override
		public int getCount() {
			// The row count follows mListitems, and getItemId uses the position as the id.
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

	}
}
