/*
 * Shows the user's order list in a single fragment. UserWodedingdanListFragment, created with
 * "city" and an empty string, is put into part_content by a task posted through
 * Utils.h.postDelayed with a 200 ms delay. The back view closes the screen and also gives the
 * fragment its tag, which is its id as text.
 */
package com.tellevan.part_activiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.setting.UserWodedingdanListFragment;

public class MyDingdanActivity extends BaseFragmentActivity implements View.OnClickListener {

	public TextView btn_1;
	public TextView btn_2;
	public TextView btn_3;
	private Fragment frag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylunch);
		initview();
	}

	public void initview() {
		((TextView) findViewById(R.id.title_title)).setText("我的订单");
		findViewById(R.id.title_back_view).setOnClickListener(this);
		// The back view is passed only for its id, which becomes the fragment tag.
		update_view(findViewById(R.id.title_back_view));
	}

	public void things(View v) {

	}

	/**
	 * Detaches the current fragment if there is one. It then reattaches a fragment already
	 * registered under the tag, or adds a new one under it, so the list is never added twice.
	 * commitAllowingStateLoss lets the delayed commit go through even if state has already been
	 * saved.
	 */
	public void update_view(final View view) {
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Fragment findresult = getSupportFragmentManager().findFragmentByTag(view.getId() + "");
				// 侦测是否已经存在该类Fragment
				if (frag != null) {
					fragmentTransaction.detach(frag);
				}
				// 找到了原来Fragment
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
		}, 200L);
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
