/*
 * A centred text row used as a ListView footer; hide and show toggle only the text, so the footer
 * row itself stays in the list.
 */
package com.tellevan.baseview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "loading more" row at the end of a list.
 */
public class XListViewFooter extends LinearLayout {

	private final TextView mHint;

	public XListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mHint = new TextView(context);
		mHint.setPadding(0, 20, 0, 20);
		mHint.setText("正在加载...");
		addView(mHint);
	}

	public void hide() {
		mHint.setVisibility(GONE);
	}

	public void show() {
		mHint.setVisibility(VISIBLE);
	}
}
