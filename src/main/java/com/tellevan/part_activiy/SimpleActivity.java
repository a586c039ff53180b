/*
 * Looks up the page by its number and finishes at once when no page matches. Otherwise it builds
 * the page's layout and title bar, then creates its fragment.
 */
package com.tellevan.part_activiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.panzhongcan.R;

/**
 * Shows the SimpleBackPage given by the intent's BUNDLE_KEY_PAGE; the intent's extras become the
 * page fragment's arguments.
 */
public class SimpleActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as -1. A null page closes the activity before any layout is set.
		SimpleBackPage page = SimpleBackPage.getPageByValue(getIntent().getIntExtra("BUNDLE_KEY_PAGE", -1));
		if (page == null) {
			finish();
			return;
		}
		setContentView(page.getLayoutId());
		((TextView) findViewById(R.id.title_title)).setText(page.getTitle());
		findViewById(R.id.title_back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// On recreation the fragment manager restores the earlier fragment, so adding only on a
		// fresh start avoids two stacked copies.
		if (savedInstanceState == null) {
			try {
				// getClz must name a Fragment class with a public no-argument constructor. Any
				// failure is rethrown and crashes the start.
				Fragment fragment = (Fragment) page.getClz().newInstance();
				fragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.part_content, fragment).commit();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
