/*
 * Lists recommended lunch sellers in a paged list built on LoadMoreListFragment. getDataFromNet
 * either reads favourites from DNDataSource or posts the query to the pyxx_songcan_seller URL,
 * turns the reply into SellerItem rows with parseJson, and caches the raw JSON in the listinfo
 * table. getListItemview fills each row from a SellerItem using the image options set up in
 * findView, and dealClick opens SellerActivity for the tapped seller. Location and building come
 * from preferences read at request time.
 */
package com.tellevan.part_fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.SellerItem;
import com.tellevan.exceptions.DataException;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.SellerActivity;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotShangJiaListFragment extends LoadMoreListFragment<SellerItem> implements View.OnClickListener {
	String typeId = "1";
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	View ad_head, headview;
	private ViewGroup group;
	private TextView mark_text;
	private TextView[] tips;
	private ViewPager viewPager;
	private ArrayList<View> viewList;
	RelativeLayout.LayoutParams relal;

	/**
	 * Read once when the fragment is created; getDataFromNet reads the preference again on each
	 * request instead of using this field.
	 */
	String now_buildingid = PerfHelper.getStringData("nowbuildingid");

	public static BaseFragment<SellerItem> newInstance(String parttype, String types) {
		HotShangJiaListFragment tf = new HotShangJiaListFragment();
		tf.initType(parttype, types, "x");
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	@Override
	public boolean dealClick(SellerItem item, int position) {
		Intent intent = new Intent();
		// The item is marked with other "1" and sent with type "lunch" to SellerActivity;
		// returning true reports the click as handled.
		item.other = "1";
		intent.putExtra("item", item);
		intent.putExtra("type", "lunch");
		intent.setClass(mContext, SellerActivity.class);
		startActivity(intent);
		return true;
	}

	@Override
	public void findView() {
		// getListItemview reads options and imageLoader, so both are set before the base setup
		// runs. Images are cached on disk, decoded as RGB_565 and faded in over 100 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100)).build();
		imageLoader = ImageLoader.getInstance();
		super.findView();
	}

	@Override
	public View getListItemview(View view, SellerItem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_new_xiawuca, null);
		}
		TextView title = (TextView) view.findViewById(R.id.listitem_title);
		TextView des = (TextView) view.findViewById(R.id.listitem_des);
		TextView brief = (TextView) view.findViewById(R.id.listitem_brief);
		ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
		title.setText(item.title);
		// For deliveryMoney "5", deliveryTime "30" and km "1.2" the line reads 5/30分钟/1.2千米.
		des.setText(item.deliveryMoney + "/" + item.deliveryTime + "分钟/" + item.km + "千米");

		View huodong_view = view.findViewById(R.id.listitem_huodong);
		imageLoader.displayImage(item.logo, icon, options);
		// other1 holds the activities JSON text; a length of 2 or less, such as "" or "[]", hides
		// the promotion row.
		if (item.other1.length() > 2) {
			try {
				huodong_view.setVisibility(View.VISIBLE);
				JSONArray jar = new JSONArray(item.other1);
				String huodong = "";
				for (int i = 0; i < jar.length(); i++) {
					JSONObject json = jar.getJSONObject(i);
					if (json.has("title")) {
						// Titles are joined with ", " and nothing follows the last element:
						// [{"title":"A"},{"title":"B"}] becomes "A, B".
						if (i == (jar.length() - 1))
							huodong += json.getString("title");
						else
							huodong += json.getString("title") + ", ";
					}
				}
				brief.setText(huodong);
			} catch (JSONException e) {
				e.printStackTrace();
				huodong_view.setVisibility(View.GONE);
			}
		} else {
			huodong_view.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void addListener() {
		super.addListener();
	}

	@Override
	public Data getDataFromNet(String url, final String oldtype, final int page, int count, boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// A FAV_TAG prefix switches to the favourites source, passing the rest of oldtype as its
		// argument; this branch does not write the cache.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			final List<NameValuePair> param = new ArrayList<NameValuePair>();
			// typeId is always sent as "1" here, whatever the typeId field holds.
			param.add(new BasicNameValuePair("typeId", "1"));
			param.add(new BasicNameValuePair("isRecommend", "lunch"));
			param.add(new BasicNameValuePair("page", page + ""));
			param.add(new BasicNameValuePair("size", count + ""));
			param.add(new BasicNameValuePair("lat", PerfHelper.getStringData("p_location_la")));
			param.add(new BasicNameValuePair("lng", PerfHelper.getStringData("p_location_long")));
			param.add(new BasicNameValuePair("buildingId", PerfHelper.getStringData("nowbuildingid")));
			// The request runs on the calling thread and returns the raw body that parseJson then
			// reads.
			String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_seller), param);
			data = parseJson(json);
			if (data != null && data.list != null && data.list.size() > 0) {
				// The cache key joins three strings: typesisclike "1", oldtype "hot" and building
				// "12" give "1hot12". The old row is deleted before the insert so each key keeps
				// one entry, and an empty result leaves the previous cache untouched.
				String type = PerfHelper.getStringData("typesisclike") + oldtype + PerfHelper.getStringData("nowbuildingid");
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { type });
				DBHelper.getDBHelper().insert(type, json, type);
			}
		}
		return data;
	}

	@Override
	public void onRefresh() {

		super.onRefresh();
	}

	@Override
	public Data parseJson(String json) throws Exception {
		if (ShareApplication.debug)
			System.out.println("首页:" + json);
		Data mData = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A reply without "code" passes; any code other than 1 raises DataException carrying the
		// server's msg.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code != 1) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			SellerItem o = new SellerItem();
			JSONObject obj = jsonay.getJSONObject(i);
			// id is read outside the try, so an element without id throws and aborts the whole
			// page.
			o.id = obj.getString("id");
			// A failure on one optional field stops reading the remaining fields of that seller,
			// yet the partly filled item is still added.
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
			mData.list.add(o);
		}
		return mData;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}
}
