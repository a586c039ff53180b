/*
 * Shows the order list screen. After setting the title and the back-button handler, it schedules a
 * fragment swap into part_content. The swap reattaches the fragment tagged with the back view's
 * id, or otherwise adds a new UserWodedingdanListFragment built with "city" and an empty second
 * argument. frag tracks the attached fragment so it can be detached before the next one is
 * attached.
 */
package com.tellevan.part_activiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.setting.UserWodedingdanListFragment;

public class MyScoreActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Fragment frag = null;
	public TextView btn_1, btn_2, btn_3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylunch);
		initview();
	}

	public void initview() {
		((TextView) findViewById(R.id.title_title)).setText("我的订单");
		findViewById(R.id.title_back_view).setOnClickListener(this);
		update_view(findViewById(R.id.title_back_view));
	}

	public void things(View view) {

	}

	/**
	 * Runs 200 ms later on Utils.h. The tag is the view's id as a string, so later calls with the
	 * same view reattach one fragment instead of adding copies. commitAllowingStateLoss lets the
	 * commit go ahead even after state has been saved.
	 */
	public void update_view(final View view) {
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				Fragment findresult = getSupportFragmentManager().findFragmentByTag(view.getId() + "");
				if (frag != null) {
					fragmentTransaction.detach(frag);
				}
				if (findresult != null) {
					fragmentTransaction.attach(findresult);
					frag = findresult;
					fragmentTransaction.commitAllowingStateLoss();
				} else {
					frag = UserWodedingdanListFragment.newInstance("city", "");
					fragmentTransaction.add(R.id.part_content, frag, view.getId() + "");
					fragmentTransaction.commitAllowingStateLoss();
				}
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
		switch (v.getId()) {
		case R.id.title_back_view:
			finish();
			break;
		}
	}

}
