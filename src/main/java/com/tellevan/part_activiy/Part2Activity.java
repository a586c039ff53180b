/*
 * Runs the takeaway ordering screen, which has three tabs ("beverage", "sweet" and "fruit" lists)
 * paged in a ViewPager, with the title buttons and the pager keeping each other's highlight in
 * step. getMenus merges picked commodities into a map keyed by id, rebuilds the picked list from
 * that map and shows the total count and price. The order button reads that list: an empty list
 * gives a toast, a logged-out user is sent to the login dialog, and otherwise the list goes to
 * DingdanActivity. update_view offers a separate, delayed way to swap tag-keyed fragments into
 * part_content.
 */
package com.tellevan.part_activiy;

import android.content.Intent;
import android.graphics.Color;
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
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_fragment.Part2XiawuListFragment;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 外卖界面
 */
public class Part2Activity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Fragment that update_view last attached or added, so the next switch can detach it first.
	 */
	private Fragment frag=null;

	public TextView btn_1,btn_2,btn_3;
	private ViewPager mPager;//页卡内容
	List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * mMenuHash is the picked list that getMenus rebuilds and the order button checks; mListitems
	 * is created empty and is only handed out by its getter.
	 */
	private List<CommodityMsg> mListitems,mMenuHash;
	/**
	 * Keyed by commodity id.
	 */
	private HashMap<String,CommodityMsg> mMenuHash_map;
	private TextView menu_num_text,menu_price_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part2);
		initview();

	}

	/**
	 * Created with the activity, so getMenus posts its layout change to the looper of the thread
	 * that built the activity.
	 */
	Handler mHandler=new Handler();

	  /**
     * 初始化控件
     */
    public void initview(){
    	// Collections are created before the pager is set up, so getMenus and the getters never
    	// see null once initview has run.
    	mMenuHash = new ArrayList<CommodityMsg>();
    	mListitems = new ArrayList<CommodityMsg>();
    	mMenuHash_map = new HashMap<String, CommodityMsg>();
    	menu_num_text = (TextView) findViewById(R.id.menu_num_text);
    	menu_price_text = (TextView) findViewById(R.id.menu_price_text);
		
		// Pages are built up front in tab order; index 0, 1 and 2 match btn_1, btn_2 and btn_3 in
		// onClick and onPageSelected.
		fragments.add(Part2XiawuListFragment.newInstance("beverage"));
		fragments.add(Part2XiawuListFragment.newInstance("sweet"));
		fragments.add(Part2XiawuListFragment.newInstance("fruit"));
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Restyles the title buttons when the page changes by swiping: the selected one
				// gets white text and the mark background, the others grey text and a transparent
				// background.
				switch (position) {
				case 0:
					btn_1.setTextColor(getResources().getColor(R.color.white));
					btn_2.setTextColor(getResources().getColor(R.color.huise86));
					btn_3.setTextColor(getResources().getColor(R.color.huise86));

					btn_1.setBackgroundResource(R.drawable.main_part2_title_mark_bg);
					btn_2.setBackgroundColor(Color.TRANSPARENT);
					btn_3.setBackgroundColor(Color.TRANSPARENT);
					
					break;
				case 1:
					btn_1.setTextColor(getResources().getColor(R.color.huise86));
					btn_2.setTextColor(getResources().getColor(R.color.white));
					btn_3.setTextColor(getResources().getColor(R.color.huise86));

					btn_1.setBackgroundColor(Color.TRANSPARENT);
					btn_2.setBackgroundResource(R.drawable.main_part2_title_mark_bg);
					btn_3.setBackgroundColor(Color.TRANSPARENT);
					break;
				case 2:
					btn_1.setTextColor(getResources().getColor(R.color.huise86));
					btn_2.setTextColor(getResources().getColor(R.color.huise86));
					btn_3.setTextColor(getResources().getColor(R.color.white));

					btn_1.setBackgroundColor(Color.TRANSPARENT);
					btn_2.setBackgroundColor(Color.TRANSPARENT);
					btn_3.setBackgroundResource(R.drawable.main_part2_title_mark_bg);
					break;

				default:
					break;
				}
				
			}});
        btn_1=(TextView) findViewById(R.id.main_part2_btn_1);
        btn_2=(TextView) findViewById(R.id.main_part2_btn_2);
        btn_3=(TextView) findViewById(R.id.main_part2_btn_3);
        
        
		findViewById(R.id.main_part2_btn_1).setOnClickListener(this);
    	findViewById(R.id.main_part2_btn_2).setOnClickListener(this);
    	findViewById(R.id.main_part2_btn_3).setOnClickListener(this);
    	
    	findViewById(R.id.dingdan_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// mMenuHash is filled only by getMenus, so nothing can be ordered until some list
				// has reported a pick.
				if (mMenuHash.size()==0) {
					Utils.showToast("赶快选择你心仪的套餐吧！");
					return;
				}
				if (!PerfHelper.getBooleanData("p_user_login")) {
					Intent intent=new Intent();
					intent.setClass(Part2Activity.this, Login_dailog_Activity.class);
					startActivity(intent);
					return;
				}else {
					Intent intent=new Intent();
					intent.setClass(Part2Activity.this, DingdanActivity.class);
					// mMenuHash is an ArrayList, so the cast holds; the type extra is "sweet"
					// whichever tab the items came from.
					intent.putExtra("item", (Serializable)mMenuHash);
					intent.putExtra("type", "sweet");
					Part2Activity.this.startActivity(intent);
				}
				
			}});
    }
	public void things(View v) {
		
	}

	/**
	 * These getters return the live collections rather than copies, so a caller that changes them
	 * changes what getMenus and the order button see.
	 */
	public List<CommodityMsg> getmListitems() {
		return mListitems;
	}
	public List<CommodityMsg> getmMenuHash() {
		return mMenuHash;
	}
	public HashMap<String, CommodityMsg> getmMenuHash_map() {
		return mMenuHash_map;
	}
	/**
	 * Merges the items with num > 0 into mMenuHash_map, drops those taken back to 0, and then
	 * rebuilds the list and totals from the whole map, so picks from other tabs stay counted.
	 * For example, num 2 with newPrice "12.5" adds 25.0. A newPrice that is not numeric throws
	 * NumberFormatException.
	 */
	public void getMenus(List<CommodityMsg> items) {
		double price=0;
		int num=0;
		// The list is cleared and then rebuilt from the whole map, so an item picked earlier on
		// another tab is not lost.
		mMenuHash.clear();
		for (CommodityMsg commodity : items) {
			if (commodity.num>0) {
				mMenuHash_map.put(commodity.id, commodity);	
			} else if (mMenuHash_map.get(commodity.id)==commodity) {
				mMenuHash_map.remove(commodity.id);
			}
		}
		Iterator<Map.Entry<String, CommodityMsg>> iter = mMenuHash_map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CommodityMsg> entry = iter.next();
			CommodityMsg val = entry.getValue();
			mMenuHash.add(val);
			// Each entry adds num times its parsed newPrice, and num adds to the item count: two
			// entries of 2 at "10" and 1 at "5" give price 25.0 and num 3, shown as "3份".
			price+=val.num*Double.parseDouble(val.newPrice);
			num+=val.num;
		}
		if (mMenuHash.size()==0) {
			menu_num_text.setText("");
			menu_price_text.setText("");
			menu_num_text.setVisibility(View.GONE);
			menu_price_text.setVisibility(View.GONE);
		}else {
			// An item taken back to 0 leaves the map, so this total is not 0 in practice; both
			// labels would be hidden then too.
			if (num==0) {
				menu_num_text.setText("");
				menu_price_text.setText("");
				menu_num_text.setVisibility(View.GONE);
				menu_price_text.setVisibility(View.GONE);
			}else {
	    		menu_num_text.setText(num+"份");
				menu_price_text.setText(DensityUtil.convert(price+""));
				menu_num_text.setVisibility(View.VISIBLE);
				menu_price_text.setVisibility(View.VISIBLE);	
			}
		}
		// Posted to run after the current message; it replaces dingdan_btn's layout params with
		// wrap-content ones aligned only to the parent bottom, so any other rules it had in its
		// layout are dropped.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	findViewById(R.id.dingdan_btn).setLayoutParams(mLayoutParams);
			}
		});
	}
    
	/**
     * fragment适配器
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for each index; FragmentPagerAdapter calls getItem
            // only when it has no fragment of its own stored for that position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }
	
	
	public void update_view(View v){
		// Runs 200 ms later on Utils.h; v is used only for its id, and that id as a string is the
		// tag that finds or stores each button's fragment.
		Utils.h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
				Fragment frag_1= getSupportFragmentManager().findFragmentByTag(v.getId()+"");
					switch (v.getId()) {
					case R.id.main_part2_btn_1:
						if (frag!=null) {
							// The current fragment is detached, not removed, so its instance stays
							// with the manager and can be attached again by tag.
							transaction.detach(frag);
						}
						if (frag_1!=null) {
							// A fragment already stored under this tag is reattached and the
							// transaction committed at once, so no new instance is created.
							transaction.attach(frag_1);
							frag=frag_1;
							// commitAllowingStateLoss lets the delayed commit go through even if
							// the activity's state has been saved by then, at the cost of losing
							// this change if state is restored.
							transaction.commitAllowingStateLoss();
							return;
						}else {
							frag=Part2XiawuListFragment.newInstance( "beverage");
						}
						break;
					case R.id.main_part2_btn_2:
						if (frag!=null) {
							transaction.detach(frag);
						}
						if (frag_1!=null) {
							transaction.attach(frag_1);
							frag=frag_1;
							transaction.commitAllowingStateLoss();
							return;
						}else {
							frag=Part2XiawuListFragment.newInstance( "sweet");
						}
						break;
					case R.id.main_part2_btn_3:
						if (frag!=null) {
							transaction.detach(frag);
						}
						if (frag_1!=null) {
							transaction.attach(frag_1);
							frag=frag_1;
							transaction.commitAllowingStateLoss();
							return;
						}else {
							frag=Part2XiawuListFragment.newInstance( "fruit");
						}
						break;
					}
					// Reached only when no fragment carries the tag; the new one is added under it
					// so the next switch to this button finds it.
					transaction.add(R.id.part_content, frag, v.getId()+"");
					transaction.commitAllowingStateLoss();
				
			}
		}, 200);
   	
	}
	
    /**
	 * 页面恢复
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/*
	 * 页面开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 页面停止
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	

	@Override
	public void onClick(View v) {
		// Highlights the tapped title button and moves the pager to the matching index; when the
		// page really changes, onPageSelected applies the same styling again.
		switch (v.getId()) {
		case R.id.main_part2_btn_1:
			btn_1.setTextColor(getResources().getColor(R.color.white));
			btn_2.setTextColor(getResources().getColor(R.color.huise86));
			btn_3.setTextColor(getResources().getColor(R.color.huise86));

			btn_1.setBackgroundResource(R.drawable.main_part2_title_mark_bg);
			btn_2.setBackgroundColor(Color.TRANSPARENT);
			btn_3.setBackgroundColor(Color.TRANSPARENT);
			mPager.setCurrentItem(0);
			
			break;
		case R.id.main_part2_btn_2:
			btn_1.setTextColor(getResources().getColor(R.color.huise86));
			btn_2.setTextColor(getResources().getColor(R.color.white));
			btn_3.setTextColor(getResources().getColor(R.color.huise86));

			btn_1.setBackgroundColor(Color.TRANSPARENT);
			btn_2.setBackgroundResource(R.drawable.main_part2_title_mark_bg);
			btn_3.setBackgroundColor(Color.TRANSPARENT);
			mPager.setCurrentItem(1);
			break;
		case R.id.main_part2_btn_3:
			btn_1.setTextColor(getResources().getColor(R.color.huise86));
			btn_2.setTextColor(getResources().getColor(R.color.huise86));
			btn_3.setTextColor(getResources().getColor(R.color.white));

			btn_1.setBackgroundColor(Color.TRANSPARENT);
			btn_2.setBackgroundColor(Color.TRANSPARENT);
			btn_3.setBackgroundResource(R.drawable.main_part2_title_mark_bg);

			mPager.setCurrentItem(2);
			
			break;
		}

	}
	
	
}
