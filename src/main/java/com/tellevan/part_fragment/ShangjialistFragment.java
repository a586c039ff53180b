/*
 * Lists sellers page by page for a type, location and building read from stored preferences.
 * Tapping a row opens SellerActivity with the tapped item. getDataFromNet sends partType as typeId
 * together with page, size, lat, lng and buildingId, and parseJson builds one SellerItem per
 * element of "data". The raw "activities" JSON is kept in other1, and getListItemview parses it
 * again on each bind to show the activity titles. findView prepares the image options and loader
 * before handing over to the base class.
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
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.DensityUtil;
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

public class ShangjialistFragment extends LoadMoreListFragment<SellerItem> implements View.OnClickListener {
	
	View headview;
	DisplayImageOptions options;
    protected ImageLoader imageLoader;
	View ad_head;
	String typeId = "1";

	private ViewPager viewPager;

	private ArrayList<View> viewList;

	private ViewGroup group;

	private TextView[] tips;

	private TextView mark_text;


	RelativeLayout.LayoutParams relal;

	public static BaseFragment<SellerItem> newInstance(String type, String partType) {
		ShangjialistFragment tf = new ShangjialistFragment();
		tf.initType(type, partType, "x");
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		// The layout id is assigned before super.onCreateView, so the base call runs with this
		// layout in place.
		this.layout_id = R.layout.list_loadmoresinglerlist_part1;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	@Override
	public boolean dealClick(SellerItem item, int position) {
		Intent intent = new Intent();
		// The stored "typesisclike" preference is written into the list's own item before the item
		// travels in the Intent. putExtra needs SellerItem to be Serializable or Parcelable.
		item.other = PerfHelper.getStringData("typesisclike");
		intent.putExtra("item",item);
		intent.putExtra("type","sweet");
		intent.setClass(mContext, SellerActivity.class);
		startActivity(intent);
		return true;
	}

	@Override
	public void findView() {
		// The options and loader are created before super.findView, so both exist by the time any
		// row is bound.
		mMain_layout.findViewById(R.id.title_item).setVisibility(View.GONE);
		// resetViewBeforeLoading clears a recycled icon while loading, caching on disc is enabled,
		// and RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888. Images fade in over 100
		// ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		this.imageLoader = ImageLoader.getInstance();
		super.findView();
	}

	@Override
	public View getListItemview(View view, final SellerItem item, final int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_new_xiawuca, null);
		}
		TextView title = (TextView) view.findViewById(R.id.listitem_title);
		TextView des = (TextView) view.findViewById(R.id.listitem_des);
		TextView brief = (TextView) view.findViewById(R.id.listitem_brief);

		ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
		title.setText(item.title);
		// Joins three values with fixed unit text; for example deliveryMoney "20" and deliveryTime
		// "30" produce "20" + the first unit text, then "30" + the second. The km value goes
		// through DensityUtil.convert first.
		des.setText(item.deliveryMoney+"元起送 / "+item.deliveryTime+"分钟 / "+ DensityUtil.convert(item.km)+"千米");
		View huodong_view = view.findViewById(R.id.listitem_huodong);
		imageLoader.displayImage(item.logo,icon,options);

		// Lengths of 2 or less skip "" and "[]". For '[{"title":"A"},{"title":"B"}]' the loop
		// builds "A, B": every element except the last gets ", " after its title, and elements
		// without a title are skipped.
		if(item.other1.length()>2){
			try {
				huodong_view.setVisibility(View.VISIBLE);
				JSONArray jar = new JSONArray(item.other1);
				String huodong = "";
				for(int i = 0 ;  i< jar.length();i++){
					JSONObject json = jar.getJSONObject(i);
					if(json.has("title")){
						if(i == jar.length()-1){
							huodong = huodong+json.getString("title");
						}else {
							huodong = huodong+json.getString("title")+", ";
						}
					}
				}
				brief.setText(huodong);
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed activities JSON hides the strip instead of showing partial text.
				huodong_view.setVisibility(View.INVISIBLE);
			}
		}else {
			// INVISIBLE, unlike GONE, keeps the strip's space in the layout, so rows keep the same
			// height whether or not they have activities.
			huodong_view.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public void addListener() {
		super.addListener();
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		Data data = null;
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// typeId is the parttype argument, not the typeId field.
			param.add(new BasicNameValuePair("typeId", parttype));
			param.add(new BasicNameValuePair("page", String.valueOf(page)));
			param.add(new BasicNameValuePair("size", String.valueOf(count)));
			param.add(new BasicNameValuePair("lat", PerfHelper.getStringData("p_location_la")));
			param.add(new BasicNameValuePair("lng", PerfHelper.getStringData("p_location_long")));
			param.add(new BasicNameValuePair("buildingId", PerfHelper.getStringData("nowbuildingid")));
			// The resource is read through the application object rather than the fragment.
			// Fragment.getResources throws when the fragment is not attached, and this lookup does
			// not.
			String json = MySSLSocketFactory.getinfo(ShareApplication.share.getResources().getString(R.string.pyxx_songcan_seller),param);
			data = parseJson(json);
		}
		return data;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	public Data parseJson(String json) throws Exception {
		if(ShareApplication.debug){
			// In debug builds the raw reply is printed to standard output.
			System.out.println("首页:"+json);
		}
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if(jsonobj.has("code")){
			if(jsonobj.getInt("code")!=1){
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			SellerItem o = new SellerItem();
			JSONObject obj = jsonay.getJSONObject(i);
			// id is read outside the try block, so an element without "id" throws out of parseJson
			// and fails the whole page. The other keys are optional.
			o.id = obj.getString("id");
			try {
				if(obj.has("title")){
					o.title = obj.getString("title");
				}
				if(obj.has("logo")){
					o.logo = obj.getString("logo");
				}
				if(obj.has("notice")){
					o.notice = obj.getString("notice");
				}
				if(obj.has("brief")){
					o.brief = obj.getString("brief");
				}
				if(obj.has("mealTime")){
					o.mealTime = obj.getString("mealTime");
				}
				if(obj.has("freight")){
					o.freight = obj.getString("freight");
				}
				if(obj.has("deliveryMoney")){
					o.deliveryMoney = obj.getString("deliveryMoney");
				}
				if(obj.has("deliveryTime")){
					o.deliveryTime = obj.getString("deliveryTime");
				}
				if(obj.has("address")){
					o.address = obj.getString("address");
				}
				if(obj.has("lng")){
					// The server's "lng" is stored in the lon field.
					o.lon = obj.getString("lng");
				}
				if(obj.has("lat")){
					o.lat = obj.getString("lat");
				}
				if(obj.has("km")){
					o.km = obj.getString("km");
				}

				if(obj.has("activities")){
					// getString keeps the activities array as JSON text, which getListItemview
					// parses later.
					o.other1 = obj.getString("activities");
				}



			} catch (Exception e) {
			}
			data.list.add(o);
		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// There are no cases, so any click routed here does nothing.
		switch(v.getId()){
		}
	}



}
