/*
 * Shows a seller's commodity list fetched from a server in a swipe list, where swiping a row left
 * reveals edit and delete actions. onCreateView inflates the layout once and findview wires up the
 * views, then initdata, called again on every onResume, requests the list. The network callbacks
 * replace mListitems and post codes to mHandler, which builds the RouteSwipeAdapter or shows the
 * no-data view. Deleting a row sends a signed request and removes the item from mListitems on
 * success. mMenuHash holds the rows whose num is above zero, and the hidden order button passes it
 * to DingdanActivity.
 */
package com.tellevan.part_fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.baseview.XListViewFooter;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.CommodityMsg;
import com.tellevan.entity.DensityUtil;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.tellevan.part_activiy.DingdanActivity;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.part_activiy.SimpleBackPage;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Seller_menu_xiugai_ListFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * The saved-state key is this prefix plus getId(), so several instances in one activity keep
	 * separate entries.
	 */
	private static final String KEY_CONTENT = "Part2ListFragment:parttype";

	private String parttype;
	
 	View main_view;
	Context mContext;
	
	LinearLayout containers;

	public XListViewFooter mFooterView;
	/**
	 * Static, so every instance shares the screen width that the last findview call read.
	 */
	public static int deviceWidth;

	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	private RouteSwipeAdapter mAdapter;

	private List<CommodityMsg> mListitems;
	
	public View mLoading_nodate,mLoading_hasdate,mLoading;

	public SwipeListView mSwipeListView;

	/**
	 * init stores the type on the new instance, so newInstance is the way to create this fragment
	 * with a type.
	 */
	public static Seller_menu_xiugai_ListFragment newInstance(String type) {
		Seller_menu_xiugai_ListFragment fragment = new Seller_menu_xiugai_ListFragment();
		fragment.init(type);
		return fragment;
	}

	public void init(String type) {
		parttype = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_CONTENT + getId(), parttype);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A type set through newInstance wins, and the saved bundle is read only when none was
		// set.
		if (parttype == null) {
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(KEY_CONTENT + getId())) {
				parttype = savedInstanceState.getString(KEY_CONTENT + getId());
			}
		}
		// The inflated view is kept across view recreations, so findview and its listeners run
		// only on the first creation.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.part2_list, null);

			mContext = inflater.getContext();

			containers = new LinearLayout(getActivity());
			containers.addView(main_view);

			findview();
		} else {
			// main_view still sits in the old wrapper, and removing it there lets addView attach
			// it to the new wrapper without an error for a view that already has a parent.
			if (containers != null){
				containers.removeAllViews();
			}

			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}

		return containers;
	}

	public void findview() {
		// The type is set to "lunch" here, overriding any value from newInstance or saved state,
		// so the check below takes the left-swipe branch.
		parttype = "lunch";
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		imageLoader = ImageLoader.getInstance();
				
		main_view.findViewById(R.id.dingdan_btn).setVisibility(View.GONE);
		main_view.findViewById(R.id.dingdan_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mMenuHash is filled only by getMenus, so nothing can be ordered until it has run
				// with at least one row whose num is above zero.
				if(mMenuHash.size() == 0){
					Utils.showToast("赶快选择你心仪的套餐吧！");
				}else{
					// A user who is not logged in is sent to the login screen and no order screen
					// opens.
					if (!PerfHelper.getBooleanData("p_user_login")) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),Login_dailog_Activity.class);
						startActivity(intent);
						return;
					}
					
					Intent intent = new Intent();
					intent.setClass(getActivity(),DingdanActivity.class);
					intent.putExtra("item", (Serializable) mMenuHash);
					intent.putExtra("type", parttype);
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

		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;

		mFooterView = new XListViewFooter(mContext);
		// The footer is added only when the list has none, which keeps repeated calls from
		// stacking footers.
		if (mSwipeListView.getFooterViewsCount() == 0){
			mSwipeListView.addFooterView(mFooterView);
		}
		mFooterView.hide();
		
		mSwipeListView.setSwipeListViewListener(new SwipeListViewListener());
		// 套餐打开
		if (parttype.equals("hot") || parttype.equals("lunch")) {
			mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);// 左滑
			// The front view stays visible for 60% of the width, so on a 1080-pixel-wide screen
			// the offset is 648 pixels and the row slides left by the remaining 432.
			mSwipeListView.setOffsetLeft(deviceWidth * 6 / 10);
		} else {
			mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			mSwipeListView.setOffsetLeft(deviceWidth);
		}
		// Left swipes slide the front view aside to show the back view, which holds the edit and
		// delete buttons.
		mSwipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
						
		mSwipeListView.setAnimationTime(0);
		mSwipeListView.setSwipeOpenOnLongPress(false);

		// 获取数据，进行操作
		initdata();
	}

 	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
 	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Refetches each time the fragment resumes, so edits made in SimpleActivity show when the
		// user comes back.
		initdata();
	}

	public void initdata() {
 		
  		// Requests 100 items; getDataFromNet only sends the size and the stored seller id.
  		getDataFromNet("", parttype, 1, 100, true, parttype);
	}

	/**
	 * Network callbacks post codes here, and every view change for them happens in handleMessage.
	 * The loading view is hidden first, and individual cases may show it again.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1001:

				mLoading_nodate.setVisibility(View.GONE);
				if(ShareApplication.debug)
				System.out.println("商品返回:数据刷新");
				// A fresh adapter is built for each successful load; it reads mListitems directly,
				// so it shows the list the callback just stored.
				mAdapter = new RouteSwipeAdapter(mContext, mSwipeListView);
				mSwipeListView.setAdapter(mAdapter);
 
				break;
 			case 1004:
				// With no rows yet, a tap on the no-data view retries the request and hides
				// itself.
				if(mListitems == null || mListitems.size() <= 0){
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
 
				// Whether or not rows exist, the no-data view is shown; the toast is the network
				// error if offline, else the server message carried in msg.obj.
				if (!Utils.isNetworkAvailable(mContext)) {
					Utils.showToast(R.string.network_error);
					mLoading_nodate.setVisibility(View.VISIBLE);
					
				}else if(msg.obj != null){
					Utils.showToast(msg.obj.toString());
					mLoading_nodate.setVisibility(View.VISIBLE);
				}else{
					mLoading_nodate.setVisibility(View.VISIBLE);
				}
				
 				break;
			case 1007:
				// Code 1002 is not handled in this switch.
				mHandler.sendEmptyMessage(1002);
				mLoading.setVisibility(View.VISIBLE);
				if(msg.obj != null){
					Utils.showToast(msg.obj.toString());
					mLoading_nodate.setVisibility(View.VISIBLE);
				}else{
					mLoading_nodate.setVisibility(View.VISIBLE);
				}
				break;
 
			case 1011:

				mLoading_nodate.setVisibility(View.GONE);
  
				// Clears the shared list adapter's data and drops the reference.
				if(mlistAdapter != null && mlistAdapter.datas != null){
					mlistAdapter.datas.clear();
					mlistAdapter = null;
				}
  				break;
 			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	
	
	/**
	 * All rows read mListitems from the outer fragment, so replacing that list and calling
	 * notifyDataSetChanged is enough to refresh them.
	 */
	class RouteSwipeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private SwipeListView mSwipeListView;

		public RouteSwipeAdapter(Context context, SwipeListView swipeListView) {
			mSwipeListView = swipeListView;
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

			// Recycled row views are reused, and every listener and text is set again below, so a
			// reused row never keeps the previous position's data or click target.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_seller_menu_xiugai, null);
			}

			View cancel = convertView.findViewById(R.id.listitem_cancel);
			View xiugai = convertView.findViewById(R.id.listitem_xiugai);
			xiugai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, SimpleActivity.class);
					// The clicked commodity goes to SimpleActivity along with the page value that
					// selects the edit page.
					intent.putExtra("item", (Serializable) mListitems.get(position));
					intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.SELLERMENUXIUGAIA.getValue());
					startActivity(intent);
				}
			});

			ImageView jia = (ImageView) convertView.findViewById(R.id.listitem_jia);
			ImageView jian = (ImageView) convertView.findViewById(R.id.listitem_jian);
			
			TextView num = (TextView) convertView.findViewById(R.id.listitem_num);

			TextView title = (TextView) convertView.findViewById(R.id.listitem_title);
			TextView price = (TextView) convertView.findViewById(R.id.listitem_price);
			TextView shuliang = (TextView) convertView.findViewById(R.id.listitem_shuliang);
									
			price.setText("￥"+mListitems.get(position).newPrice);
			title.setText(mListitems.get(position).title);
			shuliang.setText("剩余数量:" + mListitems.get(position).surplus);
			num.setText(mListitems.get(position).num+"");
			
			ImageView logo = (ImageView) convertView.findViewById(R.id.listitem_icon);
			ImageView suoding = (ImageView) convertView.findViewById(R.id.listitem_shouqing);
			// The lock badge, the plus and minus buttons and the count are hidden, so rows here
			// cannot change num.
			suoding.setVisibility(View.GONE);
			jia.setVisibility(View.GONE);
			jian.setVisibility(View.GONE);
			num.setVisibility(View.GONE);

			// A logo string longer than five characters is treated as an image URL; anything
			// shorter shows the default drawable.
			if (mListitems.get(position).logo.length() > 5) {
				imageLoader.displayImage(mListitems.get(position).logo, logo,
						options);
			} else {
				logo.setImageResource(R.drawable.item_head_bg);
			}
			
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delete_order(mListitems.get(position), position);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Each of the three handled events closes any open row, so when a row starts to open the one
	 * open before it closes.
	 */
	class SwipeListViewListener extends BaseSwipeListViewListener {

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

	public void getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) {

		RequestParams params = new RequestParams();

		// Only the seller id from preferences and the page size are sent; the other arguments are
		// not put in the request.
		params.put("sellerId", PerfHelper.getStringData("userroom"));
		params.put("size", count + "");

		MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_commodity_v2),
						params, new BaseJsonHttpResponseHandler<String>() {

							// Returning null means the response argument of onSuccess is null, so
							// the raw JSON string is parsed instead.
							@Override
							protected String parseResponse(
									String rawJsonData, boolean isFailure)
									throws Throwable {
								return null;
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									String response) {

								if(ShareApplication.debug)
								System.out.println("菜单:" + rawJsonResponse);
								// rawJsonResponse为请求返回的json
								try {
									// Straight apostrophes are turned into a typographic quote
									// before parsing, so they never reach the JSON parser as quote
									// characters.
									mListitems = parseJson(rawJsonResponse
											.replaceAll("'", "‘"));
									if (mAdapter != null)
										mAdapter.notifyDataSetChanged();

									if (mListitems != null
											&& mListitems.size() > 0) {
										mHandler.sendEmptyMessage(1001);
									} else {
										mHandler.sendEmptyMessage(1004);
									}
								} catch (DataException e) {
									// A DataException carries the server's msg text, which case
									// 1004 shows as a toast.
									mHandler.obtainMessage(1004, e.getMessage()).sendToTarget();
								} catch (Exception e) {
									// 异常处理
									e.printStackTrace();
									// Any other parse failure, such as a missing data array or id,
									// takes the no-data path without a message.
									mHandler.sendEmptyMessage(1004);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String rawJsonData, String errorResponse) {
								mHandler.sendEmptyMessage(1004);
							}
						});
	}

	/**
	 * Throws DataException only when a code field is present and not 1; a reply without code is
	 * parsed as success.
	 */
	public List<CommodityMsg> parseJson(String json) throws Exception {
		List<CommodityMsg> listitems = new ArrayList<CommodityMsg>();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code"))
			if (jsonobj.getInt("code") != 1) {

				throw new DataException(jsonobj.getString("msg"));

			}
		
		JSONArray jsonay = jsonobj.getJSONArray("data");

		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			CommodityMsg commodity = new CommodityMsg();

			JSONObject obj = jsonay.getJSONObject(i);
			// id is required, and a missing one throws out of the whole parse.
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
				if (obj.has("typeId"))
					commodity.type =  obj.getString("typeId");
				if (obj.has("mark"))
					commodity.mark = obj.getString("mark");
				if (obj.has("surplus"))
					commodity.surplus = obj.getString("surplus");
			} catch (Exception e) {
				
			}
			listitems.add(commodity);
		}

		return listitems;
	}

	private TextView menu_num_text, menu_price_text;
	/**
	 * Holds the rows picked for ordering, and is rebuilt from mListitems on each getMenus call.
	 */
	private List<CommodityMsg> mMenuHash;

	/**
	 * Totals rows whose num is above zero, for example num 2 at "12.5" plus num 1 at "8" gives 3
	 * servings and a price of 33.0. A newPrice that is not a number throws NumberFormatException.
	 */
	public void getMenus() {
		double price = 0;
		int num = 0;

		mMenuHash.clear();
		for (CommodityMsg commodity : mListitems) {
			if (commodity.num > 0) {
				mMenuHash.add(commodity);
				price += commodity.num * Double.parseDouble(commodity.newPrice);
				num += commodity.num;
			}
		}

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

		// The layout change is queued on the handler, so it runs after the current call returns,
		// pinning the order button to the bottom of its RelativeLayout parent.
		mHandler.post(new Runnable() {

			public void run() {
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				main_view.findViewById(R.id.dingdan_btn).setLayoutParams(mLayoutParams);
			}
		});
	}

	public BaseFragment.ListAdapter mlistAdapter;
	
	
	/**
	 * Always returns false at once; the outcome arrives later in the callbacks and is shown only
	 * as a toast.
	 */
	public boolean delete_order(final CommodityMsg item,final int position) {

		RequestParams params = new RequestParams();

		params.put("sellerId", PerfHelper.getStringData("userroom"));
		params.put("id", item.id);
		// The sign field is the MD5 digest of the id and seller id in a fixed order, followed by a
		// key parameter.
		params.put("sign", MD5.MD5Encode("id="+item.id+"&sellerId="
				+ PerfHelper.getStringData("userroom") + "&key=YOUR_SIGN_KEY"));
 
		MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_commodity_delete),
				params, new BaseJsonHttpResponseHandler<String>() {

					@Override
					protected String parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						return null;
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, String rawJsonResponse,
							String response) {

						if(ShareApplication.debug)
						System.out.println("删除:" + rawJsonResponse);
 						try {
							if (parseJson_delete(rawJsonResponse
									.replaceAll("'", "‘"))) {
								// The item is removed by reference rather than by the captured
								// position, so the right row goes even if the list shifted since
								// the click.
								mListitems.remove(item);
								mAdapter.notifyDataSetChanged();
								
								Utils.showToast("删除成功");
							} else {
								Utils.showToast("删除失败");
							}
						} catch (Exception e) {
							// 异常处理
							e.printStackTrace();
							Utils.showToast("删除失败");
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							String rawJsonData, String errorResponse) {
						Utils.showToast("删除失败");
					}
				});
		return false;
	}
	
	/**
	 * True only when the reply has a code equal to 1; a missing code reads as failure, and text
	 * that is not JSON throws.
	 */
	public boolean parseJson_delete(String json) throws Exception {

		boolean result = false;
		JSONObject jsonobj = new JSONObject(json);

		if (jsonobj.has("code")) {

			int code = jsonobj.getInt("code");

			if (code == 1) {

				result = true;

			}

		}

		return result;
	}
}
