/* Stand-in for the Baidu map screen, whose map SDK can not be had here: a plain screen with the seller's place. */
package com.baidumap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tellevan.entity.SellerItem;

public class ArticleOverlay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SellerItem item = (SellerItem) getIntent().getSerializableExtra("item");
		TextView text = new TextView(this);
		text.setPadding(30, 30, 30, 30);
		text.setTextSize(18);
		text.setText(item.title + "\n" + item.address + "\n经度 " + item.lon + "，纬度 " + item.lat);
		setContentView(text);
	}
}
