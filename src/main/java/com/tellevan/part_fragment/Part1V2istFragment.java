/*
 * Shows a paged list of sellers loaded from the network, with two list headers above it: an ad
 * carousel in a ViewPager and a grid of categories. findView inflates both headers once, attaches
 * them to the list and starts two AsyncTasks. The ad task builds the carousel in its own
 * onPostExecute, while the category task passes its list to gHandler, which binds the grid
 * adapter. Seller pages come from getDataFromNet, which posts paging, location and building
 * preferences and turns the response into items with parseJson. initData and reFlush both load
 * page one and drop the result if mOldtype changed while the request ran.
 */
package com.tellevan.part_fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Address_item;
import com.tellevan.entity.Data;
import com.tellevan.entity.DensityUtil;
import com.tellevan.entity.Listitem;
import com.tellevan.entity.SellerItem;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.ArticleActivityWeb;
import com.tellevan.part_activiy.MyCityActivity;
import com.tellevan.part_activiy.MyHotLunchActivity;
import com.tellevan.part_activiy.MyLunchActivity;
import com.tellevan.part_activiy.SellerActivity;
import com.tellevan.part_activiy.Shangjia_Activity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.part_activiy.SimpleBackPage;
import com.tellevan.part_asynctask.GetShangJiaBankCardThread;
import com.tellevan.part_asynctask.GetUsermsgThread;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Part1V2istFragment extends LoadMoreListFragment<SellerItem> implements
		View.OnClickListener {

	String typeId = "1";

	/**
	 * Created by gHandler on the first category result and reused after that; later results only
	 * swap its list.
	 */
	GradAdpter mGradAdpter = null;

	private ViewPager viewPager;
	/**
	 * Rebuilt on every ad result with one ImageView per ad, so index i here matches index i in
	 * that result's item list.
	 */
	private ArrayList<View> viewList;
	private ViewGroup group;
	private TextView mark_text;
	RelativeLayout.LayoutParams relal;
	private TextView[] tips;

	/**
	 * Both header views are inflated only while null, so a repeated findView call reuses the same
	 * views and their children.
	 */
	View ad_head;
	View headview;

	GridView mGridView;
	/**
	 * Set by gHandler before the adapter is bound; the grid click listener indexes into it by
	 * position.
	 */
	List<Listitem> griditem = null;

	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * Builds the fragment and passes both types to initType with "x" as the third argument. An
	 * oldtype beginning with FAV_TAG later switches getDataFromNet to the favourites listing.
	 */
	public static BaseFragment<SellerItem> newInstance(
			String oldtype, String parttype) {
		Part1V2istFragment tf = new Part1V2istFragment();
		tf.initType(oldtype, parttype, "x");
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		// Chooses the layout resource for the base class; it is assigned before super.onCreateView
		// runs.
		this.layout_id = R.layout.list_loadmoresinglerlist_part1;
		return super.onCreateView(inflater, vgroup, savedInstanceState);

	}

	/**
	 * Marks the tapped seller with other = "1" and opens SellerActivity with type "lunch".
	 * Returning true reports the click as handled.
	 */
	@Override
	public boolean dealClick(SellerItem item, int position) {

		Intent intent = new Intent();
		item.other = "1";
		intent.putExtra("item", item);
		intent.putExtra("type", "lunch");
		intent.setClass(mContext, SellerActivity.class);
		startActivity(intent);
		return true;
	}

	@Override
	public void findView() {

		// resetViewBeforeLoading clears a recycled ImageView so it does not keep showing the
		// previous row's picture. RGB_565 stores two bytes per pixel instead of the four used by
		// ARGB_8888, and images fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();// 加载代码
		imageLoader = ImageLoader.getInstance();

		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_ghead, null);
			mGridView = (GridView) headview.findViewById(R.id.head_gridview);
		}

		if (ad_head == null) {
			ad_head = LayoutInflater.from(mContext).inflate(
					R.layout.list_ad_head, null);
			viewPager = (ViewPager) ad_head.findViewById(R.id.viewpager);
			group = (ViewGroup) ad_head.findViewById(R.id.viewGroup);
			mark_text = (TextView) ad_head.findViewById(R.id.mark_text);
		}
		mMain_layout.findViewById(R.id.main_address_btn).setOnClickListener(
				this);
		ad_head.findViewById(R.id.mian_part_btn_1).setOnClickListener(this);
		ad_head.findViewById(R.id.mian_part_btn_2).setOnClickListener(this);
		ad_head.findViewById(R.id.mian_part_btn_3).setOnClickListener(this);
		// mListview is first used only after super.findView returns, so the headers are added
		// after it.
		super.findView();

		// The ad carousel is added first, so it sits above the category grid.
		mListview.addHeaderView(ad_head);
		mListview.addHeaderView(headview);

		// Both header requests start again on every findView call.
		new GetAdAync("").execute();
		new GetGradViewAync("").execute();

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The position in the grid maps straight to the list gHandler stored in griditem.
				Listitem item = griditem.get(position);
				intent.putExtra("item", item);
				intent.setClass(mContext, Shangjia_Activity.class);

				startActivity(intent);
			}
		});
	}

	@Override
	public View getListItemview(View view, SellerItem item,
			int position) {

		// Reuses the recycled row when there is one and inflates a new one only when there is not.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_new_xiawuca, null);
		}

		TextView title = (TextView) view.findViewById(R.id.listitem_title);
		TextView des = (TextView) view.findViewById(R.id.listitem_des);

		TextView brief = (TextView) view.findViewById(R.id.listitem_brief);

		ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);

		title.setText(item.title);
		// Joins delivery money, delivery time and distance into one line. For example, "20", "30"
		// and a km value passed through DensityUtil.convert give "20元起送 / 30分钟 / …千米".
		des.setText(item.deliveryMoney + "元起送 / " + item.deliveryTime + "分钟 / "
				+ DensityUtil.convert(item.km) + "千米");

		View huodong_view = view.findViewById(R.id.listitem_huodong);
		imageLoader.displayImage(item.logo, icon, options);

		// other1 holds the raw activities JSON array, and a length above 2 skips values such as
		// "[]". For '[{"title":"A"},{"title":"B"}]' the loop builds "A, B". Entries with no title
		// are skipped.
		if (item.other1.length() > 2) {
			try {
				huodong_view.setVisibility(View.VISIBLE);
				JSONArray jar = new JSONArray(item.other1);
				String huodong = "";
				for (int i = 0; i < jar.length(); i++) {
					JSONObject json = jar.getJSONObject(i);
					if (json.has("title")) {
						if (i == (jar.length() - 1)) {
							huodong = huodong + json.getString("title");
						} else {
							huodong = huodong + json.getString("title") + ", ";
						}
					}
				}
				brief.setText(huodong);
			} catch (JSONException e) {
				e.printStackTrace();
				// If the JSON cannot be parsed, the activity row is hidden but keeps its space,
				// because INVISIBLE is used rather than GONE.
				huodong_view.setVisibility(View.INVISIBLE);
			}
		} else {
			huodong_view.setVisibility(View.INVISIBLE);
		}

		return view;
	}


	@Override
	public void addListener() {
		super.addListener();
	}

	/**
	 * No local store is read here. Returning null makes the cache step in initData find nothing,
	 * so the list waits for the network.
	 */
	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype)
			throws Exception {
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data data = null;

		// For a favourites type the prefix is removed and the rest is passed on. For example,
		// "FAV_TAG12" becomes "12" for DNDataSource.list_Fav.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(
					oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			List<NameValuePair> param = new ArrayList<NameValuePair>();

			// typeId is sent as a fixed "1". Page and size go as decimal strings, and latitude,
			// longitude and building id are read from stored preferences.
			param.add(new BasicNameValuePair("typeId", "1"));
			param.add(new BasicNameValuePair("page", page + ""));
			param.add(new BasicNameValuePair("size", count + ""));

			param.add(new BasicNameValuePair("lat", PerfHelper
					.getStringData("p_location_la")));

			param.add(new BasicNameValuePair("lng", PerfHelper
					.getStringData("p_location_long")));
			param.add(new BasicNameValuePair("buildingId", PerfHelper
					.getStringData("nowbuildingid")));

			// The endpoint address is kept in the pyxx_songcan_seller string resource.
			String json = MySSLSocketFactory
					.getinfo(ShareApplication.share.getResources()
							.getString(R.string.pyxx_songcan_seller), param);

			data = parseJson(json);
		}
		return data;
	}

	/**
	 * A pull-to-refresh also reloads the ad carousel; the category grid is not requested again.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		new GetAdAync("").execute();
	}

	/**
	 * Runs the page-one request on the calling thread. isloading stays true for the whole call,
	 * and old keeps the type the request was made for.
	 */
	@Override
	public void reFlush() {
		String old = mOldtype;
		try {
			mPage = 1;
			isloading = true;
			Data d = getDataFromNet(mUrltype, mOldtype, 1, mLength, true,
					mParttype);
			// If another caller changed mOldtype during the request, the result belongs to a
			// different list and is dropped.
			if (!mOldtype.equals(old)) {
				return;
			}
			// fillHead runs before onDataLoadComplete, so header state is updated before the list
			// receives the new data.
			if (d != null && d.list != null && d.list.size() > -1) {

				mData = d;
				fillHead();
				onDataLoadComplete(d, true);

			} else {
				mHandler.sendEmptyMessage(15);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			// JSON failures post code 1007. Messages containing "cannot be converted" or "End of
			// input" are replaced by the data_type_error string, and other messages are passed on
			// raw. Every other exception posts 1004 with no object.
			if (e instanceof JSONException) {
				msg.what = 1007;
				if (e.getMessage() != null
						&& ((e.getMessage().indexOf("cannot be converted") != -1) || (e
								.getMessage().indexOf("End of input") != -1))) {
					msg.obj = ShareApplication.share
							.getResources()
							.getString(R.string.data_type_error);
				} else {
					msg.obj = e.getMessage();
				}
				mHandler.sendMessage(msg);

				return;
			}
			msg.what = 1004;
			mHandler.sendMessage(msg);

		} finally {
			// Runs on every exit, including the early returns, so isloading is always cleared.
			isloading = false;
		}
	}

	@Override
	public void initData() {

		// mPage is reset on the caller's thread. The worker thread then tries the local store
		// first and the network second.
		mPage = 1;
		(new Thread() {
			String old;

			@Override
			public void run() {
				isloading = true;
				old = mOldtype;
				try {

					Data d = getDataFromDB(mOldtype, 1, mLength, mParttype);
					// getDataFromDB returns null here, so this branch is skipped and nothing is
					// shown before the network answers.
					if (d != null && d.list != null && d.list.size() > -1) {
						mData = d;
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					d = getDataFromNet(mUrltype, mOldtype, 1, mLength, true,
							mParttype);
					if (!mOldtype.equals(old)) {
						return;
					}
					// A null result, or one with no list, posts code 15 to the base handler and
					// stops.
					if (d == null || d.list == null || d.list.size() <= -1) {
						mHandler.sendEmptyMessage(15);
						return;
					}
					mData = d;
					fillHead();
					onDataLoadComplete(d, true);
				} catch (Exception e) {
					// Any failure during either load is handed to the base class through
					// onDataError.
					onDataError(e);
				} finally {
					isloading = false;
				}
			}
		}).start();

		// For a logged-in user, the user details are refreshed in the background. Sellers also
		// refresh their bank card data.
		if (PerfHelper.getBooleanData("p_user_login")) {
			new GetUsermsgThread(ShareApplication.share, "")
					.start();
			if (PerfHelper.getStringData("usertype").equals(
					"seller")) {
				new GetShangJiaBankCardThread().start();
			}
		}

	}

	@Override
	public Data parseJson(String json) throws Exception {

		if (ShareApplication.debug) {
			System.out.println("首页:" + json);
		}

		Data data = new Data();

		JSONObject jsonobj = new JSONObject(json);

		// A present code other than 1 aborts the whole page with the server's msg. A response with
		// no code field is accepted; for example, {"code":0,"msg":"…"} throws DataException(msg).
		if (jsonobj.has("code")) {
			if (jsonobj.getInt("code") != 1) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}

		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		SellerItem o;
		JSONObject obj;

		for (int i = 0; i < count; i++) {
			o = new SellerItem();
			obj = jsonay.getJSONObject(i);
			// id is required: if it is missing, getString throws and the whole parse fails. The
			// fields inside the try are optional, and an error there keeps the fields already set
			// and still adds the item.
			o.id = obj.getString("id");

			try {
				if (obj.has("title")) {
					o.title = obj.getString("title");
				}

				if (obj.has("logo")) {
					o.logo = obj.getString("logo");
				}

				if (obj.has("notice")) {
					o.notice = obj.getString("notice");
				}

				if (obj.has("brief")) {
					o.brief = obj.getString("brief");
				}

				if (obj.has("mealTime")) {
					o.mealTime = obj.getString("mealTime");
				}

				if (obj.has("freight")) {
					o.freight = obj.getString("freight");
				}

				if (obj.has("deliveryMoney")) {
					o.deliveryMoney = obj.getString("deliveryMoney");
				}

				if (obj.has("deliveryTime")) {
					o.deliveryTime = obj.getString("deliveryTime");
				}
				if (obj.has("address")) {
					o.address = obj.getString("address");
				}
				if (obj.has("lng")) {
					o.lon = obj.getString("lng");
				}
				if (obj.has("lat")) {
					o.lat = obj.getString("lat");
				}
				if (obj.has("km")) {
					o.km = obj.getString("km");
				}

				if (obj.has("activities")) {
					o.other1 = obj.getString("activities");
				}

			} catch (Exception e) {
			}

			data.list.add(o);

		}

		return data;
	}

	/**
	 * Read once when the fragment is created, then updated by onResume whenever the stored
	 * building changes.
	 */
	String now_buildingid = PerfHelper.getStringData("nowbuildingid");

	@Override
	public void onResume() {
		super.onResume();

		((TextView) mMain_layout.findViewById(R.id.main_title_address_text))
				.setText(PerfHelper.getStringData("nowbusinessname"));
		((TextView) mMain_layout.findViewById(R.id.main_title)).setText(PerfHelper.getStringData("nowbuildingname"));

		// When another screen has picked a different building, the loading view is shown, the new
		// id is remembered and the list reloads. Comparing with the remembered id stops a reload
		// on every resume.
		if (!PerfHelper.getStringData("nowbuildingid").equals(
				now_buildingid)) {
			mLoading_nodate.setVisibility(View.VISIBLE);
			now_buildingid = PerfHelper.getStringData("nowbuildingid");
			onRefresh();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the current business and building to MyCityActivity so the picker opens on the
		// present choice.
		case R.id.main_address_btn:// 选择小区
		{
			Intent intent = new Intent();
			intent.setClass(mContext, MyCityActivity.class);
			Address_item item = new Address_item();
			item.D_BUSINESSID = PerfHelper
					.getStringData("nowbusinessid");
			item.D_BUSINESSNAME = PerfHelper
					.getStringData("nowbusinessname");
			item.D_BUILDINGID = PerfHelper
					.getStringData("nowbuildingid");
			item.D_BUILDINGNAME = PerfHelper
					.getStringData("nowbuildingname");
			intent.putExtra("type", "main");
			intent.putExtra("item", item);
			startActivity(intent);
		}
			break;
		case R.id.mian_part_btn_1: {

			Intent intent = new Intent();
			intent.setClass(mContext, MyLunchActivity.class);
			startActivity(intent);
		}
			break;
			case R.id.mian_part_btn_2:
		{
			Intent intent = new Intent();
			// The isOpenLunch preference decides the target. When it is false, SimpleActivity is
			// opened on the HOTSHANGJIA page with a "setting" item.
			if(PerfHelper.getBooleanData("isOpenLunch")) {
				intent.setClass(mContext, MyHotLunchActivity.class);
			}else{
				intent.setClass(mContext, SimpleActivity.class);
				Listitem itemx = new Listitem();
				itemx.title = "setting";
				intent.putExtra("item",itemx);
				intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.HOTSHANGJIA.getValue());
			}
			startActivity(intent);
		}
			break;
		case R.id.mian_part_btn_3:// 打电话联系客服
		{
			// ACTION_CALL places the call directly rather than opening the dialer. The number
			// comes from the kefuphone preference.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ PerfHelper
							.getStringData("kefuphone")));
			startActivity(intent);
		}

			break;

		}

	}

	class GetAdAync extends
			AsyncTask<Void, Void, HashMap<String, Object>> {

		String msg = "请求失败，请稍后再试";

		/**
		 * The type argument is ignored.
		 */
		public GetAdAync(String type) {
		}

		@Override
		protected HashMap<String, Object> doInBackground(
				Void... params) {

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("page", "1"));
			param.add(new BasicNameValuePair("size", "20"));
			// Asks for page 1 with 20 ads for the area id stored under nowareid.
			param.add(new BasicNameValuePair("areaId",
					PerfHelper.getStringData("nowareid")));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();

			try {
				String json = MySSLSocketFactory
						.getinfo(ShareApplication.share
								.getResources()
								.getString(R.string.pyxx_songcan_advert),
								param);

				if (ShareApplication.debug) {
					System.out.println("广告请求:" + json);
				}
				List<Listitem> ads;
				// show the cached ad list and store the fresh response for next time
				if (PerfHelper.getStringData("adjson").equals("")) {
					// On the first run the cache is empty, so the fresh response is parsed and
					// shown. On later runs the previous response is shown and the new one is
					// stored, so a change on the server appears one load later.
					PerfHelper.setInfo("adjson", json);
					ads = parseJson(json);
					mhashmap.put("responseCode", "1");
					mhashmap.put("results", ads);
				} else {
					ads = parseJson(PerfHelper
							.getStringData("adjson"));
					PerfHelper.setInfo("adjson", json);
					mhashmap.put("responseCode", "1");
					mhashmap.put("results", ads);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}

			return mhashmap;
		}

		public List<Listitem> parseJson(String json) throws Exception {
			Listitem mItem;
			List<Listitem> items = new ArrayList<Listitem>();

			JSONObject jsonobj = new JSONObject(json);

			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code") != 1) {
					// A code other than 1 yields a null list; onPostExecute checks for that and
					// leaves the carousel as it was.
					return null;
				}
			}

			JSONArray jsonay = jsonobj.getJSONArray("data");

			int count = jsonay.length();

			JSONObject mjson;
			for (int i = 0; i < count; i++) {
				mItem = new Listitem();
				mjson = jsonay.getJSONObject(i);
				if (mjson.has("id")) {
					mItem.nid = mjson.getString("id");
				}
				if (mjson.has("title")) {
					mItem.title = mjson.getString("title");
				}
				if (mjson.has("logo")) {
					mItem.icon = mjson.getString("logo");
				}

				if (mjson.has("content")) {
					mItem.des = mjson.getString("content");
				}

				if (mjson.has("url")) {
					// The ad's link goes into other1 and its isClick flag into other; the click
					// handler in onPostExecute reads other.
					mItem.other1 = mjson.getString("url");
				}

				if (mjson.has("isClick")) {
					mItem.other = mjson.getString("isClick");
				}

				items.add(mItem);
			}
			return items;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();

			// The network check runs before the result is used. When offline, a toast is shown
			// even if a cached list was parsed.
			if (!Utils.isNetworkAvailable(mContext)) {
				Utils.showToast(R.string.network_error);
				return;
			}

			// Taken together, these tests let only a map whose responseCode is "1" through.
			if (result == null
					|| "0".equals(result.get("responseCode"))
					|| !"1".equals(result.get("responseCode"))) {
				return;
			}

			final List<Listitem> items = (List<Listitem>) result
					.get("results");
			if (items == null) {
				return;
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			viewList = new ArrayList<View>();

			for (int i = 0; i < items.size(); i++) {
				final Listitem item = items.get(i);
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(params);
				imageView.setBackgroundResource(R.color.huisef0);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				// Only ads whose isClick value is "yes" open ArticleActivityWeb with that ad.
				if (item.other.equals("yes")) {
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent();
							intent.setClass(mContext,
									ArticleActivityWeb.class);
							intent.putExtra("item", item);
							startActivity(intent);

						}
					});
				}

				viewList.add(imageView);
			}

			PagerAdapter pagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View view, Object object) {
					// instantiateItem returns the page view itself, so identity is the match.
					return view == object;
				}

				@Override
				public int getCount() {
					return viewList.size();
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					container.removeView(viewList.get(position));
				}

				@Override
				public int getItemPosition(Object object) {
					return super.getItemPosition(object);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// The image is loaded each time a page is instantiated. Removing the view
					// before adding it keeps it from being added to the container twice.
					View view = viewList.get(position);
					Listitem item = items.get(position);
					imageLoader.displayImage(item.icon, (ImageView) view,
							options);

					container.removeView(view);
					container.addView(view);
					return view;
				}
			};
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Positions are zero-based, so the counter adds one; page 0 of 3 shows "1/3".
					mark_text.setText((position + 1) + "/" + items.size());

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// Sets the counter for the first page, because onPageSelected does not fire for the
			// page shown at start.
			mark_text.setText("1/" + items.size());

		}

	}

	@SuppressWarnings("unchecked")
	class GetGradViewAync extends
			AsyncTask<Void, Void, HashMap<String, Object>> {

		String msg = "请求失败，请稍后再试";

		public GetGradViewAync(String type) {

		}

		@Override
		protected HashMap<String, Object> doInBackground(
				Void... params) {

			List<NameValuePair> param = new ArrayList<NameValuePair>();

			// Category request sent with hasLunch set to "no".
			param.add(new BasicNameValuePair("hasLunch", "no"));

			HashMap<String, Object> mhashmap = new HashMap<String, Object>();

			try {
				String json = MySSLSocketFactory
						.getinfo(ShareApplication.share
								.getResources()
								.getString(R.string.pyxx_songcan_types),
								param);

				if (ShareApplication.debug) {
					System.out.println("类型请求:" + json);
				}
				List<Listitem> types;
				// Same cache swap as the ad task, using the typejson preference: the stored
				// response is shown and the fresh one is kept for the next load.
				if (PerfHelper.getStringData("typejson").equals(
						"")) {
					PerfHelper.setInfo("typejson", json);
					types = parseJson(json);
					mhashmap.put("responseCode", "1");
					mhashmap.put("results", types);
				} else {
					types = parseJson(PerfHelper
							.getStringData("typejson"));
					PerfHelper.setInfo("typejson", json);
					mhashmap.put("responseCode", "1");
					mhashmap.put("results", types);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}

			return mhashmap;
		}

		public List<Listitem> parseJson(String json) throws Exception {
			Listitem mItem;
			List<Listitem> items = new ArrayList<Listitem>();

			JSONObject jsonobj = new JSONObject(json);

			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code") != 1) {
					return null;
				}
			}

			JSONArray jsonay = jsonobj.getJSONArray("data");

			int count = jsonay.length();

			JSONObject mjson;
			for (int i = 0; i < count; i++) {
				mItem = new Listitem();
				mjson = jsonay.getJSONObject(i);
				if (mjson.has("id")) {
					mItem.nid = mjson.getString("id");
				}
				if (mjson.has("name")) {
					mItem.title = mjson.getString("name");
				}
				if (mjson.has("pressImg")) {
					mItem.icon = mjson.getString("pressImg");
				}

				items.add(mItem);
			}
			return items;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();

			if (!Utils.isNetworkAvailable(mContext)) {
				Utils.showToast(R.string.network_error);
				return;
			}

			// A null result or responseCode "0" posts 1004 to gHandler. Any other code that is not
			// "1" does nothing.
			if (result == null) {
				gHandler.sendEmptyMessage(1004);
			} else if ("0".equals(result.get("responseCode"))) {
				gHandler.sendEmptyMessage(1004);

			} else if (!"1".equals(result.get("responseCode"))) {

			} else {
				List<Listitem> items = (List<Listitem>) result
						.get("results");
				if (items == null) {
					return;
				}

				// On success the list goes to gHandler with code 1001, which binds the grid.
				Message msg = new Message();
				msg.obj = items;
				msg.what = 1001;
				gHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Handles only code 1001. The first list creates and sets the grid adapter, and later lists
	 * replace the adapter's data and notify it.
	 */
	Handler gHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				griditem = (List<Listitem>) msg.obj;
				if (mGradAdpter != null) {
					mGradAdpter.setItems(griditem);
				} else {
					mGradAdpter = new GradAdpter(griditem);
					mGridView.setAdapter(mGradAdpter);
				}

				break;
			}
		}
	};

	/**
	 * getItem and getItemId return placeholders; the grid click listener reads griditem by
	 * position instead.
	 */
	class GradAdpter extends BaseAdapter {
		List<Listitem> items;

		public GradAdpter(List<Listitem> items) {
			this.items = items;
		}

		public void setItems(List<Listitem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell and fills its icon and name from the item at this position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_grad, null);
			}

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.listitem_icon);
			TextView title = (TextView) convertView
					.findViewById(R.id.listitem_title);
			Listitem item = items.get(position);
			imageLoader.displayImage(item.icon, icon, options);
			title.setText(item.title);

			return convertView;
		}
	}

}
