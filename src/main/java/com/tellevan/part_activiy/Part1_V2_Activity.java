/*
 * Second home screen, with no adverts: it fills part_content with a single Part1V2istFragment and
 * keeps the address button that leads to the city picker. initview hides the activity's own title
 * item and calls update_view with the address button. update_view waits 200 ms on the shared
 * Utils.h handler before it swaps fragments. onResume refreshes the title texts from PerfHelper.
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
import com.tellevan.part_fragment.Part1V2istFragment;
import com.utils.PerfHelper;

public class Part1_V2_Activity extends BaseFragmentActivity implements
		View.OnClickListener {
	public TextView btn_1, btn_2, btn_3;

	/**
	 * The fragment now attached to part_content; it is detached before another one is attached or
	 * added.
	 */
	private Fragment frag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part1_2);
		initview();
	}

	public void initview() {

		findViewById(R.id.main_address_btn).setOnClickListener(this);
		// The home fragment shows its own address bar, so this one is hidden.
		findViewById(R.id.title_item).setVisibility(View.GONE);
		// The button only supplies the view ID that is used as the fragment tag; no click is
		// simulated.
		this.update_view(findViewById(R.id.main_address_btn));

	}

	public void things(View view) {
	}

	/**
	 * The 200 ms delay postpones the transaction until the layout from onCreate is in place. Each
	 * call with the same view reuses the fragment tagged with its ID. commitAllowingStateLoss
	 * stops the transaction from throwing when it runs after the activity state has been saved.
	 */
	public void update_view(final View view) {
		Utils.h.postDelayed(new Runnable() {

			@Override
			public void run() {

				FragmentTransaction fragmentTransaction = Part1_V2_Activity.this
						.getSupportFragmentManager().beginTransaction();
				// 判断当前fragment是否存在
				Fragment findresult = Part1_V2_Activity.this
						.getSupportFragmentManager().findFragmentByTag(
								view.getId() + "");
				// 隐藏其余的frgment
				if (frag != null) {
					fragmentTransaction.detach(frag);
				}

				// A fragment found by tag is reattached and keeps its view state; otherwise a new
				// one is added under that tag, so the next lookup finds it.
				if (findresult != null) {
					// fragment已经存在了
					fragmentTransaction.attach(findresult);
					frag = findresult;
					fragmentTransaction.commitAllowingStateLoss();
				} else {
					// 不存在该fragment
					frag = Part1V2istFragment.newInstance(
							"Part1V2istFragment",
							"Part1V2istFragment");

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

		TextView where = (TextView) findViewById(R.id.main_title_address_text);
		where.setText(PerfHelper.getStringData("nowbusinessname"));

		TextView main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText(PerfHelper.getStringData("nowbuildingname"));
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		// Opens the city picker on the current selection stored in PerfHelper; onResume shows the
		// new choice when the user comes back.
		case R.id.main_address_btn:
			intent.setClass(this, MyCityActivity.class);
			Address_item item = new Address_item();
			item.D_BUSINESSID = PerfHelper.getStringData("nowbusinessid");
			item.D_BUSINESSNAME = PerfHelper.getStringData("nowbusinessname");
			item.D_BUILDINGID = PerfHelper.getStringData("nowbuildingid");
			item.D_BUILDINGNAME = PerfHelper.getStringData("nowbuildingname");
			intent.putExtra("type", "main");
			intent.putExtra("item", item);
			startActivity(intent);
			break;
		}

	}

}
