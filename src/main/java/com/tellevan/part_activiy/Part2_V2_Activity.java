/*
 * Shows the afternoon-tea takeaway screen: it hides the address button, sets the title and, 200 ms
 * later, puts a Part3XiawucaV2istFragment into part_content, reattaching the one stored under the
 * button's id tag if it exists. onClick opens MyCityActivity with an Address_item built from the
 * stored business and building values.
 */
package com.tellevan.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.entity.Address_item;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_fragment.Part3XiawucaV2istFragment;
import com.utils.PerfHelper;

/**
 * 外卖下午茶界面
 */
public class Part2_V2_Activity extends BaseFragmentActivity implements View.OnClickListener {
	private Fragment frag=null;

    public TextView btn_1,btn_2,btn_3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part1_2);
		initview();
	}

    /**
     * 初始化控件
     */

    public void initview(){
    	findViewById(R.id.main_address_btn).setVisibility(View.GONE);
    	((TextView)findViewById(R.id.main_title)).setText("下午茶");
		
    	// The hidden address button is passed only so its id can serve as the fragment tag.
    	update_view(findViewById(R.id.main_address_btn));
    }
	public void things(View v) {
		
	}

	
	public void update_view(View v){
		Utils.h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
				Fragment frag_1= getSupportFragmentManager().findFragmentByTag(v.getId()+"");
				// Detaches the current fragment before attaching the stored one or adding a new
				// one, so part_content shows one fragment at a time.
				if (frag!=null) {
					transaction.detach(frag);
				}
				if (frag_1!=null) {
					transaction.attach(frag_1);
					frag=frag_1;
					transaction.commitAllowingStateLoss();
				}else {
					frag=Part3XiawucaV2istFragment.newInstance( "Part1V2istFragment","Part1V2istFragment");
					transaction.add(R.id.part_content, frag, v.getId()+"");
					transaction.commitAllowingStateLoss();
				}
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
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.main_address_btn:
			intent.setClass(Part2_V2_Activity.this, MyCityActivity.class);
			Address_item item=new Address_item();
			// The business and building ids and names come from stored preference strings, and
			// "main" is sent as the type along with the item.
			item.D_BUSINESSID=PerfHelper.getStringData("nowbusinessid");
			item.D_BUSINESSNAME=PerfHelper.getStringData("nowbusinessname");
			item.D_BUILDINGID=PerfHelper.getStringData("nowbuildingid");
			item.D_BUILDINGNAME=PerfHelper.getStringData("nowbuildingname");
			intent.putExtra("type", "main");
			intent.putExtra("item", item);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
}
