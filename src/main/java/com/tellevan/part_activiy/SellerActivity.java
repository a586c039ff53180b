/*
 * Seller page that lets a user pick dishes from one seller and go on to order them. A SellerItem
 * from the launching intent feeds two pager pages, the menu list and the seller info. The user
 * switches pages by tapping the two tab headers or by swiping, and the order button shows only on
 * the menu page. Fragments report the current dish quantities through getMenus, which merges them
 * into an id-keyed map, rebuilds the selected list and refreshes the count and price labels. The
 * order button then checks the selection and the login flag before starting the order screen, with
 * the selection and seller details as extras.
 */
package com.tellevan.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.entity.CommodityMsg;
import com.tellevan.entity.DensityUtil;
import com.tellevan.entity.SellerItem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_fragment.Part2XiawuListFragment;
import com.tellevan.part_fragment.Seller_menu_ListFragment;
import com.tellevan.part_fragment.Seller_msg_Fragment;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description:商家页面
 *
 */
public class SellerActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	public TextView btn_1;
	public TextView btn_2;
	public TextView btn_3;
    /**
     * Fragment currently attached to part_content by update_view; it is detached when another
     * tab's fragment is shown.
     */
    private Fragment frag = null;
	/**
	 * Selected dishes, rebuilt from mMenuHash_map on every getMenus call and sent as the order
	 * when the order button is tapped.
	 */
	private List<CommodityMsg> mMenuHash;
	/**
	 * Only handed out through getmListitems; nothing in this class fills it.
	 */
	private List<CommodityMsg> mListitems;
	/**
	 * Selected dishes keyed by commodity id. Unlike mMenuHash it keeps entries between getMenus
	 * calls, so a dish reported by one call stays selected until a later call reports it at zero.
	 */
	private HashMap<String, CommodityMsg> mMenuHash_map;
	private TextView menu_num_text;
	private TextView menu_price_text;

	/**
	 * Underline markers under the two tabs; one is visible at a time, matching the selected page.
	 */
	private View mark1;
	private View mark2;
	
	/**
	 * Order button; visible only while page 0, the menu, is selected.
	 */
	View caidan_view;
	
	SellerItem item;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller);
		initview();
	}

	public void initview() {
		// The launching intent must carry a SellerItem under "item"; its title, id and delivery
		// fields are all read later.
		item = (SellerItem) getIntent().getSerializableExtra("item");
		findViewById(R.id.title_back_view).setOnClickListener(this);
		((TextView)findViewById(R.id.title_title)).setText(item.title);
		mark1 = findViewById(R.id.seller_item_mark1);
		mark2 = findViewById(R.id.seller_item_mark2);
		caidan_view = findViewById(R.id.dingdan_btn);
		mMenuHash = new ArrayList<CommodityMsg>();
		mListitems = new ArrayList<CommodityMsg>();
		mMenuHash_map = new HashMap<String, CommodityMsg>();
		menu_num_text = (TextView) findViewById(R.id.menu_num_text);
		menu_price_text = (TextView) findViewById(R.id.menu_price_text);
		
		
		/** ViewPager */
		fragments.add(Seller_menu_ListFragment.newInstance(item));
		fragments.add(Seller_msg_Fragment.newInstance(item));
	
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Restyles the tabs for the page that became current, whether by swipe or by
				// setCurrentItem in onClick. Selecting page 1 makes the order button INVISIBLE,
				// which keeps its space in the layout.
				switch (position) {
				case 0:
					btn_1.setTextColor(getResources().getColor(R.color.orange));
					btn_2.setTextColor(getResources().getColor(R.color.black));
					mark1.setVisibility(View.VISIBLE);
					mark2.setVisibility(View.INVISIBLE);
					caidan_view.setVisibility(View.VISIBLE);
					break;
				case 1:
					btn_1.setTextColor(getResources().getColor(R.color.black));
					btn_2.setTextColor(getResources().getColor(R.color.orange));
					mark1.setVisibility(View.INVISIBLE);
					mark2.setVisibility(View.VISIBLE);
					caidan_view.setVisibility(View.INVISIBLE);
					break;
				}
			}
		});
	
		// The page listener above reads these only when it runs, not when it is registered.
		btn_1 = (TextView) findViewById(R.id.seller_item_text_1);
		btn_2 = (TextView) findViewById(R.id.seller_item_text_2);
	
		findViewById(R.id.seller_item_1).setOnClickListener(this);
		findViewById(R.id.seller_item_2).setOnClickListener(this);
		
		caidan_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty selection stops here with a toast. Without the logged-in flag the login
				// dialog opens instead and no order is started, so the user taps again after
				// logging in.
				if(mMenuHash.size() == 0){
					Utils.showToast("赶快选择你心仪的套餐吧！");
					return;
				}
				if (PerfHelper.getBooleanData("p_user_login") == false) {
					Intent intent = new Intent();
					intent.setClass(SellerActivity.this, Login_dailog_Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(SellerActivity.this, DingdanShangJiaActivity.class);
					// The list goes in as a Serializable extra, which relies on mMenuHash being an
					// ArrayList.
					intent.putExtra("item", (Serializable) mMenuHash);
					// "type" is forwarded unchanged from the intent that opened this screen, and
					// "seller" is always "yes" from this page.
					intent.putExtra("type", getIntent().getStringExtra("type"));
					intent.putExtra("seller", "yes");
					intent.putExtra("sellerId", item.id);
					intent.putExtra("huodong", item.other1);
					intent.putExtra("freight", item.freight);
					intent.putExtra("deliveryMoney", item.deliveryMoney);
					startActivity(intent);
				}
			}
		});
	}
	
		public void things(View id){
		}
		private ViewPager mPager;//页卡内容
		/**
		 * Initialised with the field, so it exists before initview adds the two pages.
		 */
		List<Fragment> fragments = new ArrayList<Fragment>();
		/**
		 * Serves the prebuilt fragments in list order; getItem is only asked for a position when
		 * the manager holds no fragment for it.
		 */
		class PagerAdapter extends FragmentPagerAdapter {
	
			public PagerAdapter(FragmentManager fm) {
				super(fm);
			}
	
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
	
			@Override
			public int getCount() {
				return fragments.size();
			}
		}
		
		/**
		 * These getters return the activity's own collections, not copies, so callers read and
		 * change the live selection state.
		 */
		public List<CommodityMsg> getmListitems(){
			return mListitems;
		}
		
		public List<CommodityMsg> getmMenuHash(){
			return mMenuHash;
		}
		
		public HashMap<String, CommodityMsg> getmMenuHash_map(){
			return mMenuHash_map;
		}
		
		/**
		 * 汇总已选菜品，更新份数和总价
		 */
		public void getMenus(final List<CommodityMsg> ll){
			// Called with a fragment's full current list. Example: dishes with num 2 at newPrice
			// "12.5" and num 1 at "8" give num 3 and price 33.0, so the labels read "3份" and the
			// converted price. newPrice must parse as a double or parseDouble throws.
			double price = 0;
			int num = 0;
			mMenuHash.clear();
			for(CommodityMsg commodity : ll){
				// Only positive quantities are stored. A dish taken back to zero leaves the map.
				if(commodity.num > 0){
					mMenuHash_map.put(commodity.id, commodity);
				}else if(mMenuHash_map.get(commodity.id) == commodity){
					mMenuHash_map.remove(commodity.id);
				}
			}
			
			// mMenuHash is rebuilt from the whole map, so its order follows the HashMap, not the
			// order of ll.
			Iterator<Map.Entry<String, CommodityMsg>> iter = mMenuHash_map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, CommodityMsg> entry = iter.next();
				CommodityMsg val = entry.getValue();
				mMenuHash.add(val);
				price += val.num *Double.parseDouble(val.newPrice);
				num += val.num;
			}
			
			// With no selection, both labels are cleared and set to GONE.
			if(mMenuHash.size()==0){
				menu_num_text.setText("");
				menu_price_text.setText("");
				menu_num_text.setVisibility(View.GONE);
				menu_price_text.setVisibility(View.GONE);
			}else{
				// A dish taken back to zero leaves the map, so this sum is not zero in practice;
				// both labels would be hidden as in the empty case.
				if(num == 0){
					menu_num_text.setText("");
					menu_price_text.setText("");
					menu_num_text.setVisibility(View.GONE);
					menu_price_text.setVisibility(View.GONE);
				}else{
					menu_num_text.setText(num+"份");
					menu_price_text.setText(DensityUtil.convert(price+""));
					menu_num_text.setVisibility(View.VISIBLE);
					menu_price_text.setVisibility(View.VISIBLE);
				}
			}
			
			// Posted to run after the current message. It replaces the order button's layout
			// params with wrap-content ones, aligned to the parent bottom with a 30-pixel bottom
			// margin, which drops any other rules the layout gave it.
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
		 * Created during construction on the thread that builds the activity, so posted work runs
		 * on that thread's looper.
		 */
		Handler mHandler = new Handler();
		/**
		 * 根据点击Tab的id切换到相同id的fragment中
		 * @param view
		 */
		public void update_view(final View view) {
			// Switches part_content after a 200 ms delay, looking up the fragment whose tag equals
			// the tapped view's id. An existing fragment is re-attached and the previous one
			// detached; otherwise a new list fragment is created for that tab and added under that
			// tag. Example: btn_1, btn_2, btn_1 adds beverage, then detaches it and adds sweet,
			// then detaches sweet and re-attaches beverage.
			Utils.h.postDelayed(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction ft  = getSupportFragmentManager().beginTransaction();
					Fragment newfrag = getSupportFragmentManager().findFragmentByTag(view.getId()+"");
			        switch(view.getId())	{
			        case R.id.main_part2_btn_1:
			        	if(frag != null)
			        	{
			        		ft.detach(frag);
			        	}
			        	if(newfrag != null)
			        	{
			        		ft.attach(newfrag);
			        		frag = newfrag;
			        		// commitAllowingStateLoss lets the delayed commit go through even if
			        		// the activity state has already been saved.
			        		ft.commitAllowingStateLoss();
			        		return;
			        	}else{
			        		frag = Part2XiawuListFragment.newInstance("beverage");
			        	}
			        	break;
			        case R.id.main_part2_btn_2:
			        	if(frag != null)
			        	{
			        		ft.detach(frag);
			        	}
			        	if(newfrag != null)
			        	{
			        		ft.attach(newfrag);
			        		frag = newfrag;
			        		ft.commitAllowingStateLoss();
			        		return;
			        	}else{
			        		frag = Part2XiawuListFragment.newInstance("sweet");
			        	}
			        break;
				    case R.id.main_part2_btn_3:
				    	if(frag != null)
				    	{
				    		ft.detach(frag);
				    	}
				    	if(newfrag != null)
				    	{
				    		ft.attach(newfrag);
				    		frag = newfrag;
				    		ft.commitAllowingStateLoss();
				    		return;
				    	}else{
				    		frag = Part2XiawuListFragment.newInstance("fruit");
				    	}
				    	break;
					}
			        ft.add(R.id.part_content, frag,view.getId()+"");
			   		ft.commitAllowingStateLoss();
		    	}
			}, 200);
		}
		
		@Override
		protected void onRestart() {
			super.onRestart();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
		}
	  
		@Override
		public void onClick(View v) {
			// Tab taps restyle at once and move the pager. The page listener then repeats the
			// styling and also toggles the order button, which this method does not touch.
			switch(v.getId()){
			case R.id.title_back_view:
				finish();
				break;
			case R.id.seller_item_1:
				btn_1.setTextColor(getResources().getColor(R.color.orange));
				btn_2.setTextColor(getResources().getColor(R.color.black));
				mark1.setVisibility(View.VISIBLE);
				mark2.setVisibility(View.INVISIBLE);
				mPager.setCurrentItem(0);
				break;
			case R.id.seller_item_2:
				btn_1.setTextColor(getResources().getColor(R.color.black));
				btn_2.setTextColor(getResources().getColor(R.color.orange));
				mPager.setCurrentItem(1);
				mark1.setVisibility(View.INVISIBLE);
				mark2.setVisibility(View.VISIBLE);
				break;
		
		}
		
	}
}
