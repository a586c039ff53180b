/*
 * Screen for a seller to edit menus: it holds one menu-edit list fragment in part_content and has
 * a title button that opens the seller-info edit page. initview posts update_view, which after 200
 * ms adds the fragment tagged with the back button's id, or re-attaches an existing one with that
 * tag. The right title button starts SimpleActivity with the page value of SELLERMENUXIUGAIA.
 */
package com.tellevan.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_fragment.Seller_menu_xiugai_ListFragment;

/**
 * @Description:商家订单，修改套餐
 */
public class Seller_Update_OrderActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	public TextView btn_1;
	public TextView btn_2;
	public TextView btn_3;
    /**
     * Fragment shown in part_content; set by update_view.
     */
    private Fragment frag = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_update_order);
		initview();
	}

	public void initview() {
		findViewById(R.id.title_back_view).setOnClickListener(this);
		findViewById(R.id.title_btn_right).setOnClickListener(this);
		
		// The back button's view only supplies the tag id here; the fragment is the same whichever
		// view is passed.
		update_view(findViewById(R.id.title_back_view));
	}
	
		public void things(View id){
		}

		/**
		 * 根据点击Tab的id切换到相同id的fragment中
		 * @param view
		 */
		public void update_view(final View view) {
			Utils.h.postDelayed(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction ft  = getSupportFragmentManager().beginTransaction();
					Fragment newfrag = getSupportFragmentManager().findFragmentByTag(view.getId()+"");
			        if(frag != null)
				  	{
						ft.detach(frag);
				  	}
				  	// If the fragment manager already holds a fragment under this tag, it is
				  	// re-attached instead of a second one being added.
				  	if(newfrag != null)
				  	{
			        	ft.attach(newfrag);
			        	frag = newfrag;
			        	ft.commitAllowingStateLoss();
			        		return;
			        }else{
			        		frag = Seller_menu_xiugai_ListFragment.newInstance("Seller_menu_xiugai_ListFragment");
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
			switch(v.getId()){
			case R.id.title_back_view:
				finish();
				break;
			case R.id.title_btn_right:
				//商家信息
				Intent intent = new Intent();
				intent.setClass(Seller_Update_OrderActivity.this, SimpleActivity.class);
				// Only the int from getValue travels in the intent, under "BUNDLE_KEY_PAGE".
				intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.SELLERMENUXIUGAIA.getValue());// 传入要跳转的页面
				startActivity(intent);
		}
		
	}
}
