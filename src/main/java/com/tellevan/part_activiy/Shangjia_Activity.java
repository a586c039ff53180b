/*
 * Shows a seller list for one category item, using the Listitem from the launching intent for the
 * title and for the id passed to the list fragment. initview posts update_view, which 200 ms later
 * adds a ShangjialistFragment to part_content tagged with the title view's id, or re-attaches an
 * existing fragment under that tag. The back button finishes the activity.
 */
package com.tellevan.part_activiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_fragment.ShangjialistFragment;

/**
 * @Description:商家页面,动态添加fragment
 */
public class Shangjia_Activity extends BaseFragmentActivity implements View.OnClickListener {
	public TextView btn_1;
	public TextView btn_2;
	public TextView btn_3;
    private Fragment frag = null;
    Listitem item;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part);
		initview();
	}
	public void initview() {
		// The intent must carry a Listitem under "item"; title and nid are read from it.
		item = (Listitem) getIntent().getSerializableExtra("item");
		((TextView)findViewById(R.id.title_title)).setText(item.title);
		findViewById(R.id.title_back_view).setOnClickListener(this);
		// The title view serves only as the source of the tag id.
		update_view(findViewById(R.id.title_title));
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
				  	if(newfrag != null)
				  	{
			        	ft.attach(newfrag);
			        	frag = newfrag;
			        	ft.commitAllowingStateLoss();
			        		return;
			        }else{
			        		// item.nid fills both arguments of newInstance; item is read inside
			        		// the delayed runnable, after initview has set it.
			        		frag = ShangjialistFragment.newInstance(item.nid, item.nid);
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
		
		}
	}
}
