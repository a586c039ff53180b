/*
 * Hosts three sections in a TabHost, each backed by its own child activity started from an intent,
 * and keeps the bottom bar's icons and label colours in step with the selected section. The
 * selected view id lives in currentpart: it is restored from saved state or the launching intent,
 * saved again on recreation, and updated by changePart. On creation the activity also starts a
 * background request thread and an update check whose result can offer a dialog that opens a
 * download link. The back key must be pressed twice within two seconds to leave.
 */
package com.tellevan.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseMainActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.MyDingdanActivity;
import com.tellevan.part_activiy.Part1_V2_Activity;
import com.tellevan.part_asynctask.GetHuodongMsgThread;
import com.tellevan.setting.SettingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends BaseMainActivity {
	/**
	 * Records which tags already have a tab, so each child activity is added once and later
	 * selections only switch to it.
	 */
	HashMap<String, Boolean> tabmap = new HashMap<String, Boolean>();
	TabHost mTabHost;

	HashSet<String> tabset = new HashSet<String>();
	/**
	 * The currently selected bar view; changePart uses it to reset the previous icon and colour
	 * before highlighting the new one.
	 */
	View mOldView;
	public int currentpart = R.id.m_part_1;// 当前选中的part；
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	Handler mahandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Passing the local activity manager is needed because the tabs hold activity intents
		// rather than views.
		mTabHost.setup(getLocalActivityManager());

		// Saved state wins over the intent extra, so after recreation the section the user last
		// chose is shown, not the one requested at launch.
		if (savedInstanceState != null) {
			currentpart = savedInstanceState.getInt("current_key");
		} else {
			currentpart = getIntent().getIntExtra("current_key", R.id.m_part_1);
		}
		// 3个分支布局初始化
		findview();
		// findview must run first, because changePart writes to the image and text fields it
		// fills.
		changePart(findViewById(currentpart));
		mahandler = new Handler();
		// 版本升级操作
		new GetUpdateMsgAync().execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("current_key", currentpart);
		super.onSaveInstanceState(outState);
	}

	private ImageView partimg1, partimg2, partimg3;
	private TextView parttext1, parttext2, parttext3;

	private void findview() {
		new GetHuodongMsgThread().start();// 活动详情请求
		partimg1 = (ImageView) findViewById(R.id.part_1_img);
		partimg2 = (ImageView) findViewById(R.id.part_2_img);
		partimg3 = (ImageView) findViewById(R.id.part_3_img);

		parttext1 = (TextView) findViewById(R.id.part_1_text);
		parttext2 = (TextView) findViewById(R.id.part_2_text);
		parttext3 = (TextView) findViewById(R.id.part_3_text);
	}

	@SuppressLint("ResourceAsColor")
	public void changePart(View view) {
		// Tapping the section that is already selected returns here, so nothing is reset or
		// rebuilt.
		if (mOldView != null && view.getId() == mOldView.getId())
			return;
		if (mOldView != null) {
			switch (mOldView.getId()) {
			case R.id.m_part_1:
				partimg1.setImageResource(R.drawable.main_part_1_n);
				parttext1.setTextColor(getResources().getColor(R.color.huise86));
				break;
			case R.id.m_part_2:
				partimg2.setImageResource(R.drawable.main_part_2_n);
				parttext2.setTextColor(getResources().getColor(R.color.huise86));
				break;
			case R.id.m_part_3:
				partimg3.setImageResource(R.drawable.main_part_3_n);
				parttext3.setTextColor(getResources().getColor(R.color.huise86));

				break;
			}
		}

		mOldView = view;
		currentpart = view.getId();
		// The view is expected to be one of the three part views; its id picks the tab tag, the
		// target activity and the highlighted icon.
		String tag = "";
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.m_part_1:
			tag = "parg1";
			intent.setClass(MainActivity.this, Part1_V2_Activity.class);
			partimg1.setImageResource(R.drawable.main_part_1_h);
			parttext1.setTextColor(getResources().getColor(R.color.orange));
			break;
		case R.id.m_part_2:
			tag = "parg2";
			intent.setClass(MainActivity.this, MyDingdanActivity.class);
			partimg2.setImageResource(R.drawable.main_part_2_h);
			parttext2.setTextColor(getResources().getColor(R.color.orange));
			break;
		case R.id.m_part_3:
			tag = "parg3";
			intent.setClass(MainActivity.this, SettingActivity.class);
			partimg3.setImageResource(R.drawable.main_part_3_h);
			parttext3.setTextColor(getResources().getColor(R.color.orange));
			break;
		}
		view.setSelected(false);
		// Example: the first tap on part 2 finds no entry for "parg2", builds a tab whose intent
		// carries "parg2" as data, records it and shows it; a later tap goes straight to the
		// existing tab.
		if (tabmap.get(tag) != null && tabmap.get(tag)) {
			mTabHost.setCurrentTabByTag(tag);
		} else {
			intent.putExtra("data", tag);
			TabHost.TabSpec spec = buildTabSpec(mTabHost, tag, intent);
			mTabHost.addTab(spec);
			tabmap.put(tag, true);
			mTabHost.setCurrentTabByTag(tag);
		}
	}

	public void things(View v) {

	}

	/**
	 * 实现再按一次返回键退出程序
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: with exitTime 0, a press at 10000 ms gives 10000 > 2000, so the toast shows
			// and exitTime becomes 10000; a press at 11500 ms gives 1500, so the process ends.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Utils.showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			}

			// Returning true consumes the back press, so the default handling that would close the
			// activity does not run.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// A configuration change recreates the screen, so only a real close ends the process.
		if (!isChangingConfigurations())
			System.exit(0);
		super.onDestroy();
	}

	/**
	 * 版本升级异步类
	 */
	class GetUpdateMsgAync extends
			AsyncTask<Void, Void, HashMap<String, Object>> {

		public GetUpdateMsgAync() {

		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The only request parameter is the platform name.
			param.add(new BasicNameValuePair("platform", "android"));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			String json;
			Listitem update;
			try {
				json = MySSLSocketFactory.getinfo(getResources().getString(
						R.string.pyxx_songcan_getupdate), param);
				if (ShareApplication.debug)
					System.out.println("版本更新返回part:" + json);
				update = parseJson(json);
				// parseJson returns null for any code other than 1. Then update.nid throws, and the
				// generic catch turns that into a null result.
				mhashmap.put("responseCode", update.nid);
				mhashmap.put("results", update);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}

		public Listitem parseJson(String json) throws Exception {
			Listitem t;
			JSONObject jsonobj = new JSONObject(json);

			// code存在且不为1时返回null
			if (!jsonobj.has("code") || jsonobj.getInt("code") == 1) {
				JSONObject obj = jsonobj.getJSONObject("data");
				t = new Listitem();
				t.nid = "1";
				try {
					if (obj.has("version"))
						t.title = obj.getString("version");
					if (obj.has("url"))
						t.des = obj.getString("url");
					if (obj.has("isCompel"))
						t.other = obj.getString("isCompel");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return t;
			}

			return null;

		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// Connectivity is checked only after the request finishes; with no network the
			// activity shows an error and finishes, whatever the result.
			if (!Utils.isNetworkAvailable(MainActivity.this)) {
				Utils.showToast(R.string.network_error);
				finish();
			} else {
				// parseJson only ever yields "1", so in practice this returns early only on a null
				// result.
				if (result == null || "0".equals(result.get("responseCode")))
					return;
				if ("1".equals(result.get("responseCode"))) {
					final Listitem update = (Listitem) result.get("results");
					// The dialog appears only when the server version differs from the installed
					// one and is not the literal text "null".
					if (!ShareApplication.getVersion().equals(update.title)
							&& !update.title.equals("null")) {
						new AlertDialog.Builder(MainActivity.this)
								.setIcon(null)
								.setMessage("检测有更新，是否更新")
								.setPositiveButton(
										"是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// des holds the server's url; it is opened with a
												// view intent, and if no app can handle it a toast
												// asks for a browser.
												Uri uri = Uri.parse(update.des);
												Intent it = new Intent(
														Intent.ACTION_VIEW, uri);
												try {
													startActivity(it);
												} catch (Exception e) {
													Utils.showToast("请安装浏览器");
													e.printStackTrace();
												}
											}
										})
								.setNegativeButton(
										"否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
					}
				}
			}
		}
	}

	/**
	 * Returns the current local time as 14 digits: year, month, day, then hour in 24-hour form,
	 * minute and second.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
}
