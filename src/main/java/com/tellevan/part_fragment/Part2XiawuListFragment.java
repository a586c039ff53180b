/*
 * Loads a list of commodities for one part type over HTTP, parses the JSON reply into CommodityMsg
 * items, and shows them in a SwipeListView whose rows carry plus and minus quantity controls.
 * Control runs onCreateView → findview → initdata → getDataFromNet; the HTTP callback stores the
 * parsed list in mListitems and posts a code to mHandler, which hides the loading view and either
 * builds a RouteSwipeAdapter or shows the no-data view. mListitems is shared: the adapter reads
 * and mutates it in place, and every change is pushed to Part2Activity.getMenus. parttype must be
 * set through newInstance/init or restored from saved state before findview runs, because it is
 * dereferenced there without a null check.
 */
package com.tellevan.part_fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tellevan.part_activiy.Part2Activity;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Part2XiawuListFragment extends Fragment implements OnClickListener {
	public SwipeListView mSwipeListView;
	private RouteSwipeAdapter mAdapter;
	public BaseFragment.ListAdapter mlistAdapter;
	public XListViewFooter mFooterView;
	/**
	 * Screen width in pixels, set in findview and used to size the swipe offset; static, so all
	 * instances share the last value written.
	 */
	public static int deviceWidth;
	public View mLoading;
	public View mLoading_nodate;
	public View mLoading_hasdate;
	/**
	 * Replaced as a whole on each successful response; the adapter indexes it directly, so an
	 * adapter is only built once a non-empty list has arrived (message 1001).
	 */
	private List<CommodityMsg> mListitems;
	Context mContext;
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private String parttype;
	/**
	 * Suffixed with getId() when saving and restoring, so several instances of this fragment can
	 * keep their own parttype in one Bundle.
	 */
	private static final String KEY_CONTENT = "Part2ListFragment:parttype";
	/**
	 * parttype is passed through init rather than a fragment arguments Bundle, which is why
	 * onSaveInstanceState has to persist it.
	 */
	public static Part2XiawuListFragment newInstance(String content) {
		Part2XiawuListFragment tf = new Part2XiawuListFragment();
		tf.init(content);
		return tf;
	}
	public void init(String content) {
		this.parttype=content;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The stored value is a String, so the getString call in onCreateView can read it back.
		outState.putSerializable(KEY_CONTENT+this.getId(), parttype);
		super.onSaveInstanceState(outState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// Restores only when parttype is still null, i.e. when the system recreated the fragment
		// without going through newInstance.
		if(parttype==null&&savedInstanceState!=null&&savedInstanceState.containsKey(KEY_CONTENT+this.getId())){
			parttype=savedInstanceState.getString(KEY_CONTENT+this.getId());
		}
		// main_view is inflated once and kept across view recreation; the old container is emptied
		// first so main_view has no parent when it is added to the new LinearLayout, since Android
		// rejects adding a child that already has one.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.part2_list, null);
			mContext = inflater.getContext();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			// findview runs only on first inflation, so the first data request is made once per
			// fragment instance, not on every view recreation.
			findview();
		} else {
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}
	View main_view;
	LinearLayout containers;
	public void findview() {
		/** 图片加载配置 */
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(1000)) // 设置图片淡入的动画时间
				.build();
		imageLoader = ImageLoader.getInstance();
		main_view.findViewById(R.id.dingdan_btn).setVisibility(View.GONE);
		mLoading = main_view.findViewById(R.id.loading);
		mLoading_nodate = main_view.findViewById(R.id.laoding_no_date);
		mLoading_hasdate = main_view.findViewById(R.id.laoding_has_date);
		mSwipeListView = (SwipeListView) main_view.findViewById(R.id.list);
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		mFooterView = new XListViewFooter(mContext);
		// Guards against adding a second footer if the list already has one.
		if (mSwipeListView.getFooterViewsCount() == 0) {
			mSwipeListView.addFooterView(mFooterView);
		}
		mFooterView.hide();
		mSwipeListView.setSwipeListViewListener(new SwipeListViewListener());
		// Only "hot" and "lunch" allow a left swipe that reveals the cancel view; e.g. on a 1080
		// px wide screen the front view stops at an offset of 1080 * 3 / 4 = 810 px. Other types
		// disable swiping and use the full width.
		if(parttype.equals("hot")||parttype.equals("lunch")){
			mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
			mSwipeListView.setOffsetLeft(deviceWidth * 3 / 4);
		}
		else{
			
			mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
			mSwipeListView.setOffsetLeft(deviceWidth);
		}
		mSwipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		mSwipeListView.setAnimationTime(0); // Animation time
		mSwipeListView
				.setSwipeOpenOnLongPress(false); // enable or disable
		initdata();
	}
	public void initdata(){
		// Always requests page 1 with 20 items.
		getDataFromNet("", parttype, 1, 20, true,parttype);
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Created without a Looper argument, so it runs on the thread that built the fragment; the
	 * HTTP callbacks post codes here instead of touching views directly.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The loading view is hidden for every message; case 1004 may show it again.
			mLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1001: // data loaded
				mLoading_nodate.setVisibility(View.GONE);
				if (ShareApplication.debug)
					System.out.println("商品返回:" + "数据刷新");
				// A fresh adapter is set on every success rather than refreshing an existing one.
				mAdapter = new RouteSwipeAdapter(mContext, mSwipeListView);
				mSwipeListView.setAdapter(mAdapter);
				break;
			case 1004: // request failed or no data
				// Only when nothing has been loaded: the no-data view becomes a retry button that
				// repeats the page-1 request and hides itself.
				if (mListitems == null ||mListitems.size() <= 0) {
					mLoading_nodate.setVisibility(View.VISIBLE);
					mLoading_nodate.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							getDataFromNet("", parttype, 1, 20, true,parttype);
							mLoading_nodate.setVisibility(View.GONE);
						}});
					mLoading.setVisibility(View.VISIBLE);
				}
				// With no network a toast is shown and the remaining checks are skipped.
				if (Utils.isNetworkAvailable(mContext) == false) {
					Utils.showToast(R.string.network_error);
					mLoading_nodate.setVisibility(View.VISIBLE);
					break;
				}
				if (msg.obj != null) {
					Utils.showToast(msg.obj.toString());
					mLoading_nodate.setVisibility(View.VISIBLE);
				} else {
					mLoading_nodate.setVisibility(View.VISIBLE);
				}
				break;
			case 1011: // clear the list data
				mLoading_nodate.setVisibility(View.GONE);
				if (mlistAdapter != null&&mlistAdapter.datas!=null) {
					mlistAdapter.datas.clear();
					mlistAdapter = null;
				}
				break;
			case 1007: // request failed
				// Code 1002 has no case of its own, so it reaches default and does nothing.
				mHandler.sendEmptyMessage(1002);
				mLoading.setVisibility(View.VISIBLE);
				if (msg.obj != null) {
					Utils.showToast(msg.obj.toString());
					mLoading_nodate.setVisibility(View.VISIBLE);
				} else {
					mLoading_nodate.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * "hot" is sent as type=lunch plus isRecommend=yes; any other part type is sent as its own
	 * type value. page and size go as strings, and businessId is read from stored preferences.
	 */
	public void getDataFromNet(String url, final String oldtype, int page,
			int count, final boolean isfirst,String parttype) {
		RequestParams params = new RequestParams();
		if(parttype.equals("hot")){
			params.put("isRecommend", "yes");
			params.put("type", "lunch");
		} else{
			params.put("type", parttype);
			
		}
		params.put("page", page + "");
		params.put("size", count + "");
		params.put("businessId", PerfHelper.getStringData("nowbusinessid"));
		MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_commodity), params,
				new BaseJsonHttpResponseHandler<String>() {

					// Returning null means the typed response argument of onSuccess is always
					// null; onSuccess parses rawJsonResponse itself.
					@Override
					protected String parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, String response) {
						try {
								// ASCII apostrophes are swapped for ‘ before parsing. A non-empty
								// list posts 1001; an empty list or any exception, including
								// DataException from a non-1 code, posts 1004.
								mListitems=
						 parseJson(rawJsonResponse.replaceAll("'", "‘"));
								if (mListitems != null && mListitems.size() > 0) {
									mHandler.sendEmptyMessage(1001);
								} else {
									mHandler.sendEmptyMessage(1004);
								}
							
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1004);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String jsonData,
							String errorResponse) {
						// HTTP failure takes the same path as an empty result.
						mHandler.sendEmptyMessage(1004);
					}
				});
	}
	
	/**
	 * A missing "code" is treated as success; a code other than 1 throws DataException carrying
	 * "msg". "data" must be an array, otherwise JSONObject throws and the caller posts 1004.
	 */
	public List<CommodityMsg> parseJson(String json) throws Exception {
		List<CommodityMsg> listitems = new ArrayList<CommodityMsg>();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			if(jsonobj.getInt("code") !=1){
				throw new DataException(jsonobj.getString("msg"));
			}
		} 
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count=jsonay.length();
		for (int i = 0; i < count; i++) {
			CommodityMsg o = new CommodityMsg();
			JSONObject obj = jsonay.getJSONObject(i);
			// "id" is required: a missing id throws out of parseJson and the whole response is
			// discarded.
			o.id = obj.getString("id");
			// An exception here only stops filling the remaining optional fields; the item is
			// still added.
			try {
				if (obj.has("title")) {
					o.title = obj.getString("title");
				}
				if (obj.has("logo")) {
					o.logo = obj.getString("logo");
				}
				if (obj.has("newPrice")) {
					o.newPrice = obj.getString("newPrice");
				}
				if (obj.has("couponAble")) {
					o.couponAble = obj.getString("couponAble");
				}
				if (obj.has("type")) {
					o.type = obj.getString("type");
				}
				if (obj.has("mark")) {
					o.mark = obj.getString("mark");
				}
				// isOrder is read from the top-level object, not from the item, so every item gets
				// the same value.
				if (jsonobj.has("isOrder")) {
					o.isOrder = jsonobj.getString("isOrder");
				}
			} catch (Exception e) {
			}
			listitems.add(o);
		}
		return listitems;
	}

	public void getMenus(List<CommodityMsg> mListitems) {
	}

	/**
	 * Reads and mutates the fragment's mListitems directly instead of keeping its own copy.
	 */
	class RouteSwipeAdapter extends BaseAdapter {
		private SwipeListView mSwipeListView;
		private LayoutInflater mInflater;

		public RouteSwipeAdapter(Context context, SwipeListView swipeListView) {
			mSwipeListView = swipeListView;
			mInflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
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
			// Recycled rows are reused, so visibility is set explicitly on every branch below to
			// clear the previous row's state.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.listitem_part_duihuan, null);
			}
			final View cancel = convertView.findViewById(R.id.listitem_cancel);
			final ImageView jia=(ImageView) convertView.findViewById(R.id.listitem_jia);
			final ImageView jian=(ImageView) convertView.findViewById(R.id.listitem_jian);
			final TextView num=(TextView) convertView.findViewById(R.id.listitem_num);
			TextView title=(TextView) convertView.findViewById(R.id.listitem_title);
			TextView price=(TextView) convertView.findViewById(R.id.listitem_price);
			price.setText("￥"+DensityUtil.convert(mListitems.get(position).newPrice));
			title.setText(mListitems.get(position).title);
			num.setText(mListitems.get(position).num+"");
			final ImageView logo = (ImageView) convertView.findViewById(R.id.listitem_icon);
			ImageView shouqing = (ImageView) convertView.findViewById(R.id.listitem_shouqing);
			// Sold-out items show the sold-out image and hide all quantity controls.
			if(mListitems.get(position).mark.equals("soldout")){
				shouqing.setVisibility(View.VISIBLE);
				jia.setVisibility(View.GONE);
				jian.setVisibility(View.GONE);
				num.setVisibility(View.GONE);
			}
			else{
				jia.setVisibility(View.VISIBLE);
				shouqing.setVisibility(View.GONE);
				// Minus and count are shown only when at least one unit is chosen.
				if(mListitems.get(position).num>0){
					jian.setVisibility(View.VISIBLE);
					num.setVisibility(View.VISIBLE);
				}
				else{
					jian.setVisibility(View.GONE);
					num.setVisibility(View.GONE);
				}
			}
			// Logos of five characters or fewer are treated as absent and get the placeholder
			// image.
			if(mListitems.get(position).logo.length()>5){
				imageLoader.displayImage(mListitems.get(position).logo, logo, options);
			}
			else{
				logo.setImageResource(R.drawable.item_head_bg);
			}
			// Ordering is enabled only when isOrder is the string "true".
			if(mListitems.get(position).isOrder.equals("true")){
			jia.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					jian.setVisibility(View.VISIBLE);
					num.setVisibility(View.VISIBLE);
					// Increments the item's count in place, then sends the whole list to the
					// activity.
					mListitems.get(position).num=mListitems.get(position).num+1;
					num.setText(mListitems.get(position).num+"");
					((Part2Activity)getActivity()).getMenus(mListitems);
				}});
			jian.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Count never goes below zero; e.g. at 1, one tap makes it 0 and hides minus
					// and count.
					if (mListitems.get(position).num > 0) {
						mListitems.get(position).num = mListitems
								.get(position).num - 1;
						num.setText(mListitems.get(position).num + "");
						if (mListitems.get(position).num == 0) {
							jian.setVisibility(View.GONE);
							num.setVisibility(View.GONE);
						}
					}
					else{
						jian.setVisibility(View.GONE);
						num.setVisibility(View.GONE);
					}
					((Part2Activity)getActivity()).getMenus(mListitems);
				}});
			// The cancel view exists to reset a row only for the swipeable types; it closes the
			// swiped row and sets the count back to 0.
			if(parttype.equals("hot")||parttype.equals("lunch")){
				cancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						mSwipeListView.closeAnimate(position);
						jian.setVisibility(View.GONE);
						num.setVisibility(View.GONE);
						mListitems.get(position).num=0;
						((Part2Activity)getActivity()).getMenus(mListitems);
					}});
			}}
			else{
				// Past the ordering window the plus button only shows a toast.
				jia.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Utils.showToast("已经过了下单时间，明天再来吧!");
					}});
			}
			
			((Part2Activity)getActivity()).getMenus(mListitems);
			// The activity gets the list again every time a row is bound, so its menu always
			// reflects the current counts.
			return convertView;
		}
	}

	/**
	 * Every front click, swipe start or list change closes any opened rows, so starting to open
	 * one row first closes the others.
	 */
	class SwipeListViewListener extends BaseSwipeListViewListener {
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			mSwipeListView.closeOpenedItems();
		}

		public void onStartOpen(int position, int action, boolean right) {
			super.onStartOpen(position, action, right);
			mSwipeListView.closeOpenedItems();
		}

		public void onListChanged() {
			super.onListChanged();
			mSwipeListView.closeOpenedItems();
		}

		public void onDismiss(int[] reverseSortedPositions) {
			Log.d("MainActivity", "ondismiss");
		}
	}
}
