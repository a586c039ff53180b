/*
 * Shows one seller's details in a read-only page. newInstance hands in a SellerItem through init,
 * and onCreateView restores it from the saved state when the fragment was recreated without one.
 * The layout is inflated only once, and findview fills it from the seller's fields, the promotion
 * JSON in other1 and the logo URL. onSaveInstanceState stores the seller under a key ending in the
 * fragment id, so the restore step finds the same key. Tapping the address row opens
 * ArticleOverlay with the seller as the "item" extra.
 */
package com.tellevan.part_fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidumap.ArticleOverlay;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.entity.CommodityMsg;
import com.tellevan.entity.SellerItem;
import com.tellevan.panzhongcan.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Seller_msg_Fragment extends Fragment implements View.OnClickListener {
	Context mContext;
	private List<CommodityMsg> mListitems;
	private List<CommodityMsg> mMenuHash;
	private TextView menu_num_text;
	private TextView menu_price_text;
	public static int deviceWidth;
	
	View main_view;
	public View mLoading_hasdate;
	public View mLoading;
	public BaseFragment.ListAdapter mlistAdapter;
	public View mLoading_nodate;
	public SwipeListView mSwipeListView;
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	/**
	 * The seller must be set before onCreateView runs, because findview reads its fields directly.
	 */
	public static Seller_msg_Fragment newInstance(SellerItem type) {
		Seller_msg_Fragment tf = new Seller_msg_Fragment();
		tf.init(type);
		return tf;
	}
	LinearLayout containers ;
	public View onCreateView(LayoutInflater inflater, ViewGroup view,Bundle savedInstanceState) {		
		// A fragment the system recreated comes through the empty constructor without init, so the
		// seller is taken from the bundle that onSaveInstanceState wrote.
		if (seller == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT + getId())) {
			seller = (SellerItem) savedInstanceState.getSerializable(KEY_CONTENT + getId());
		}
		// main_view survives view recreation, so findview runs once. Later calls empty the old
		// wrapper first, because a view may have only one parent, and then re-add main_view to a
		// new wrapper.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.seller_msg_fragment, null);
			mContext = inflater.getContext();
			containers =new LinearLayout(getActivity());
			containers.addView(main_view);
			findview();
		}else {
			if(containers != null)
			{
					containers.removeAllViews();
			}
			containers =new LinearLayout(getActivity());
			containers.addView(main_view);
			
		}
		
		return containers;
	}
	ImageView icon;
	TextView title,time,money,notice,get_time, brief,address,des;
	View huodong_view;
	
	public void findview()
	{
		// RGB_565 uses two bytes per pixel instead of four, and each image fades in over 100 ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(100)).build();
		imageLoader = ImageLoader.getInstance();
		
		
		icon = (ImageView)main_view.findViewById(R.id.listitem_icon);
		title = (TextView)main_view.findViewById(R.id.listitem_title);
		des = (TextView)main_view.findViewById(R.id.listitem_des);
		time = (TextView)main_view.findViewById(R.id.listitem_time);
		money = (TextView)main_view.findViewById(R.id.listitem_money);
		notice = (TextView)main_view.findViewById(R.id.lisitem_notice);
		get_time = (TextView)main_view.findViewById(R.id.listitem_get_time);
		address = (TextView)main_view.findViewById(R.id.listitem_get_address);
		brief = (TextView)main_view.findViewById(R.id.lisitem_brief);
		huodongtext = (TextView)main_view.findViewById(R.id.lisitem_huodong);
		
		
		title.setText(seller.title);
        des.setText(seller.deliveryTime+"到达");
		time.setText(seller.deliveryTime);
		money.setText(seller.deliveryMoney);
		notice.setText(seller.notice);
		get_time.setText(seller.mealTime);
		brief.setText(seller.brief);
		address.setText(seller.address);
		
		huodong_view = main_view.findViewById(R.id.huodong_view);
		
		// other1 holds a JSON array of promotions; show their titles comma-separated
		if(seller.other1.length()>2){
			try {
				huodong_view.setVisibility(View.VISIBLE);
				JSONArray jar = new JSONArray(seller.other1);
				String huodong = "";
				for(int i=0;i<jar.length();i++)
				{
					JSONObject json = jar.getJSONObject(i);
				if(json.has("title"))
				{
					// The last entry gets no separator, so titles A and B give "A, B".
					if(i == jar.length()-1)
					{
					huodong =huodong +  json.getString("title");
					}else {
						huodong =huodong +  json.getString("title")+", ";
					}
				}
				}
				// a last entry without a title leaves no separator behind
				if(huodong.endsWith(", "))
					huodong = huodong.substring(0, huodong.length()-2);
				huodongtext.setText(huodong);
			} catch (JSONException e) {
				e.printStackTrace();
				huodong_view.setVisibility(View.GONE);
			}
		}else {
			huodong_view.setVisibility(View.GONE);
		}
		
		imageLoader.displayImage(seller.logo,
        		icon, options);
		
		main_view.findViewById(R.id.article_address_view).setOnClickListener(this);
		
		
	}
	TextView huodongtext;
	public Seller_msg_Fragment() {
	
	}
	/**
	 * The key is combined with getId() in both save and restore, so fragments with different ids
	 * do not overwrite each other's state.
	 */
	private static final String KEY_CONTENT = "Part2ListFragment:parttype";
	private SellerItem seller;
	public void init(SellerItem type){
		seller = type;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_CONTENT + getId(), seller);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.article_address_view:
			Intent intent = new Intent();
			intent.putExtra("item", seller);
			intent.setClass(mContext, ArticleOverlay.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	
}
