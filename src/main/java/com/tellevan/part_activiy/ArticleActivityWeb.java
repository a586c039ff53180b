/*
 * Shows a detail page in a WebView for the Listitem passed as the intent extra item, loading its
 * other1 URL with the stored user id appended. When the item's des is shake, a panel with two
 * activity buttons is shown. Both buttons require the p_user_login flag and otherwise open
 * Login_dailog_Activity. onCreate wires the views and posts message 10, and the handler performs
 * the actual page load.
 */
package com.tellevan.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.entity.Listitem;
import com.tellevan.panzhongcan.R;
import com.utils.PerfHelper;

public class ArticleActivityWeb extends BaseFragmentActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_zx_web);
		((TextView) findViewById(R.id.title_title)).setText("详情");
		mWebView = (WebView) findViewById(R.id.webView);
		findViewById(R.id.title_back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra must be present and its des non-null, since des is dereferenced right away.
		item = (Listitem) getIntent().getSerializableExtra("item");
		if (item.des.equals("shake")) {
			findViewById(R.id.view).setVisibility(View.VISIBLE);
			findViewById(R.id.huodong_yaoyiyao_btn).setOnClickListener(this);
			findViewById(R.id.huodong_wodejianghao_btn).setOnClickListener(this);
		} else
			findViewById(R.id.view).setVisibility(View.GONE);
		// The load is posted to the main looper instead of running inline, so it runs after
		// onCreate returns, when mWebView and item are already assigned.
		handler.sendEmptyMessage(10);
	}

	/**
	 * 是否已经被收藏
	 */
	boolean collect = false;
	public String menuId = null;
	WebView mWebView = null;
	private Listitem item;
	/**
	 * Created in a field initialiser, so it binds to the looper of the main thread that constructs
	 * the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				mWebView.getSettings().setJavaScriptEnabled(true);
				// For example, if other1 ends in /page and usernameid is 42, the WebView loads
				// /page?userId=42; JavaScript is enabled first so the page's scripts can run.
				mWebView.loadUrl(item.other1 + "?userId="+PerfHelper.getStringData("usernameid"));
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Shake button: a logged-in user gets YaoYiYaoActivity with the same item.
		case R.id.huodong_yaoyiyao_btn:
			if (PerfHelper.getBooleanData("p_user_login")) {
				intent.setClass(this, YaoYiYaoActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
			} else {
				intent.setClass(this, Login_dailog_Activity.class);
				startActivity(intent);
			}
			break;
		case R.id.huodong_wodejianghao_btn:
			if (PerfHelper.getBooleanData("p_user_login")) {
				intent.setClass(this, SimpleActivity.class);
				// Prize button: SimpleActivity picks its page from the BUNDLE_KEY_PAGE extra, here
				// the value of SimpleBackPage.USERJIANGHAO.
				intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.USERJIANGHAO.getValue());
				startActivity(intent);
				
			} else {
				intent.setClass(this, Login_dailog_Activity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
