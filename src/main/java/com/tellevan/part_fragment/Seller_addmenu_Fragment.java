/*
 * Shows a form for one seller menu entry, with name, price and category fields, and pre-fills the
 * name from the "item" argument. newInstance stores a SellerItem that is saved into and restored
 * from the instance-state bundle. onCreateView inflates the layout only once and keeps it in
 * main_view. Later calls move that same view into a fresh wrapper. findview runs on the first
 * inflation only, so argument reading and field lookup happen once per instance.
 */
package com.tellevan.part_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.entity.CommodityMsg;
import com.tellevan.entity.SellerItem;
import com.tellevan.panzhongcan.R;

import java.util.List;

public class Seller_addmenu_Fragment extends  Fragment implements View.OnClickListener{

	public static int deviceWidth;



	protected Bundle article_item;
	protected SellerItem item;

	protected ImageLoader imageLoader ;

	private static final String KEY_CONTENT = "Part2ListFragment:parttype";

	private SellerItem seller;

	LinearLayout containers;

	DisplayImageOptions options ;

	Context mContext;//全局的上下文

	private TextView menu_price_text;
	private TextView menu_num_text;
	
	public SwipeListView mSwipeListView;

	public BaseFragment.ListAdapter mlistAdapter;
	private List<CommodityMsg> mListitems;
    private List<CommodityMsg> mMenuHash;
	
    public View mLoading;
	public View mLoading_nodate;
	public View mLoading_hasdate;
	
	//view
	ImageView icon;
	View main_view;

    /** 食品名字 */
    EditText name;
    /** 价格 */
    EditText jiage;

	/** 所属分类 */
	TextView type;


	public  static Seller_addmenu_Fragment newInstance(SellerItem type){
		Seller_addmenu_Fragment tf =new Seller_addmenu_Fragment();
		tf.init(type);
		return tf;
	}

	public void init(SellerItem type){
		this.seller = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key includes getId(), so fragments in different containers keep separate entries in
		// one bundle.
		outState.putSerializable(KEY_CONTENT+this.getId(), seller);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// Restores only when init did not set seller, as when the system recreates the fragment
		// through its no-argument constructor.
		if (seller == null && savedInstanceState!= null && savedInstanceState.containsKey(KEY_CONTENT+this.getId())) {
			seller = (SellerItem) savedInstanceState.getSerializable(KEY_CONTENT+this.getId());
		}

		// The inflated view outlives onDestroyView, so later calls reuse it instead of inflating
		// and looking up views again.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.seller_add_menu, null);
			mContext = inflater.getContext();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			findview();
		}else{
			if (containers != null) {
				// A view can have only one parent, so main_view is detached from the old wrapper
				// before the new wrapper adds it; otherwise addView throws IllegalStateException.
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	public void findview() {

		// Arguments must be set before the view is created. A null "item" leaves the fields empty.
		article_item = getArguments();
		item = (SellerItem) article_item.getSerializable("item");
        name = (EditText) main_view.findViewById(R.id.listitem_name);
        jiage = (EditText) main_view.findViewById(R.id.listitem_jiage);
		type = (TextView) main_view.findViewById(R.id.listitem_type);

        if(item != null) {
            name.setText(item.title);

        }
	}

	@Override
	public void onClick(View v) {


	}
	  
}
