/*
 * Shows the home screen: an advert carousel at the top, shortcut buttons for two lunch screens, a
 * support call and an address picker, and a title bar with the stored business and building names.
 * initview sets up the image options and button listeners, then starts two background tasks.
 * GetAdAync fetches the advert list and fills the ViewPager and its "n/total" counter.
 * GetUpdateMsgAync compares the server version with the app version and may offer a download link.
 * Both tasks close the activity in onPostExecute if the network is down by then. The activity
 * reads the shared location and phone values from PerfHelper and never writes them.
 */
package com.tellevan.part_activiy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Address_item;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home activity; the advert pager state (viewList, mark_text) is built only after GetAdAync
 * finishes, so nothing touches the pager before then.
 */
public class Part1Activity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ViewPager viewPager;
	private ViewGroup group;
	private TextView[] tips;
	private ArrayList<View> viewList;
	private TextView mark_text;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	public Part1Activity me;
	private TextView where;
	private Fragment m_list_frag_1 = null;
	private Fragment mContent;
	private Fragment frag = null;
	private LinearLayout mContainer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part1);
		initview();

	}

	public void initview() {
		// Every advert image uses these options: cached on disc, scaled exactly to the view,
		// decoded as RGB_565 (2 bytes per pixel instead of 4), and faded in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		imageLoader = ImageLoader.getInstance();

		mark_text = (TextView) findViewById(R.id.mark_text);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		group = (ViewGroup) findViewById(R.id.viewGroup);
		findViewById(R.id.mian_part_btn_1).setOnClickListener(this);
		findViewById(R.id.mian_part_btn_2).setOnClickListener(this);
		findViewById(R.id.mian_part_btn_3).setOnClickListener(this);
		findViewById(R.id.main_address_btn).setOnClickListener(this);

		// The type argument is ignored by the constructor; the task always requests page 1 with 20
		// adverts.
		new GetAdAync("").execute();

		// The city picker opens once, for a user who is not logged in, on the first start; the
		// "one" flag is saved before the launch, so later starts skip it.
		if (!PerfHelper.getBooleanData("p_user_login")) {
			if (!PerfHelper.getBooleanData("one")) {
				PerfHelper.setInfo("one", true);

				Intent intent = new Intent();
				intent.setClass(this, OneMyCityActivity.class);
				intent.putExtra("type", "main");
				startActivity(intent);
			}
		}

		// Runs alongside the advert task; each one dismisses the shared progress dialog and runs
		// the network check on its own.
		new GetUpdateMsgAync().execute();

	}

	public void things(View view) {
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Reread on every resume, so a business or building chosen in the city screen shows as
		// soon as the user returns.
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

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}

	};

	/**
	 * Gives the tip at selectItems white text on the focused drawable and every other tip black
	 * text on the unfocused one; tips must be filled before this is called.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setTextColor(getResources().getColor(R.color.white));
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setTextColor(getResources().getColor(R.color.black));
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.mian_part_btn_1:
			intent.setClass(this, MyLunchActivity.class);
			startActivity(intent);
			break;
		case R.id.mian_part_btn_2:
			intent.setClass(this, MyHotLunchActivity.class);
			startActivity(intent);
			break;
		case R.id.mian_part_btn_3:
			// ACTION_CALL dials the stored support number straight away instead of opening the
			// dialer with it filled in.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ PerfHelper.getStringData("kefuphone")));
			startActivity(intent);
			break;
		// Packs the current business and building IDs and names into an Address_item, so the city
		// screen opens on the present selection.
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

	/**
	 * Fetches the advert list in the background; the result map holds "responseCode" and
	 * "results", or is null if the request or the parsing threw.
	 */
	class GetAdAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		String msg = "请求失败，请稍后再试";

		public GetAdAync(String type) {

		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("page", "1"));
			param.add(new BasicNameValuePair("size", "20"));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = MySSLSocketFactory
						.getinfo(getResources().getString(
								R.string.pyxx_songcan_advert), param);
				// Logs the raw reply only when the application debug flag is on.
				if (ShareApplication.debug) {
					System.out.println("广告请求:" + json);
				}
				List<Listitem> ads;
				// The cached response is shown now; the fresh one is kept for the next start
				if (PerfHelper.getStringData("adjson").equals("")) {
					PerfHelper.setInfo("adjson", json);
					ads = parseJson(json);
					mhashmap.put("responseCode", "1");
					mhashmap.put("results", ads);
				} else {
					// The cached copy is parsed before it is overwritten, so the cache and the
					// display always stay one fetch apart.
					ads = parseJson(PerfHelper.getStringData("adjson"));
					PerfHelper.setInfo("adjson", json);
					mhashmap.put("responseCode", "1");
					mhashmap.put("results", ads);
				}

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}

			return mhashmap;

		}

		/**
		 * Turns the reply into one Listitem per entry of "data": id goes to nid, title to title,
		 * logo to icon, content to des, url to other1 and isClick to other. Missing keys leave
		 * those fields unset. A missing "code" is treated as success, and a code other than 1
		 * returns null.
		 */
		public List<Listitem> parseJson(String json) throws Exception {

			List<Listitem> items = new ArrayList<Listitem>();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code") != 1) {
					return null;
				}
			}
			JSONArray jsonay = jsonobj.getJSONArray("data");
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				Listitem mItem = new Listitem();
				JSONObject mjson = jsonay.getJSONObject(i);

				if (mjson.has("id")) {
					mItem.nid = mjson.getString("id");
				}
				if (mjson.has("title")) {
					mItem.title = mjson.getString("title");
				}
				if (mjson.has("logo")) {
					mItem.icon = mjson.getString("logo");
				}
				if (mjson.has("content")) {
					mItem.des = mjson.getString("content");
				}
				if (mjson.has("url")) {
					mItem.other1 = mjson.getString("url");
				}
				if (mjson.has("isClick")) {
					mItem.other = mjson.getString("isClick");
				}
				items.add(mItem);
			}

			return items;

		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// The network check runs after the fetch; without a connection the activity closes
			// even if a cached advert list was parsed.
			if (!Utils.isNetworkAvailable(Part1Activity.this)) {
				Utils.showToast(R.string.network_error);
				finish();
				return;
			}

			// doInBackground only ever stores "1"; a reply whose code is not 1 leaves no results.
			if (result != null && !"0".equals(result.get("responseCode"))
					&& "1".equals(result.get("responseCode")) && result.get("results") != null) {

				final List<Listitem> items = (List<Listitem>) result
						.get("results");
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// One full-size ImageView per advert; viewList positions match items positions,
				// which the adapter below relies on.
				viewList = new ArrayList<View>();
				for (int i = 0; i < items.size(); i++) {
					final Listitem item = items.get(i);
					ImageView imageView = new ImageView(Part1Activity.this);
					imageView.setLayoutParams(params);

					imageView.setBackgroundResource(R.color.huisef0);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Only adverts whose isClick is "yes" open ArticleActivityWeb, which receives
					// the whole Listitem; all others are just images.
					if (item.other.equals("yes")) {
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent();
								intent.setClass(Part1Activity.this, ArticleActivityWeb.class);
								intent.putExtra("item", item);
								startActivity(intent);
							}
						});
					}

					viewList.add(imageView);
				}

				// The pages are the views themselves, so isViewFromObject is a plain identity
				// check and destroyItem removes the view found at the same position.
				PagerAdapter pagerAdapter = new PagerAdapter() {
					@Override
					public boolean isViewFromObject(View view, Object object) {
						return view == object;
					}

					@Override
					public int getCount() {
						return viewList.size();
					}

					// 删除对象
					@Override
					public void destroyItem(ViewGroup container, int position,
							Object object) {
						container.removeView(viewList.get(position));
					}

					@Override
					public int getItemPosition(Object object) {
						return super.getItemPosition(object);
					}

					// 增加对象
					@Override
					public Object instantiateItem(ViewGroup container,
							int position) {
						// The image is loaded again each time the pager creates this page, so it
						// comes from the loader's cache after the first time.
						View view = viewList.get(position);
						ImageView vimage = (ImageView) view;
						imageLoader.displayImage(items.get(position).icon,
								vimage, options);
						// Removing the view first keeps addView from failing when the same view is
						// still attached to the container.
						container.removeView(view);
						container.addView(view);
						return view;
					}
				};
				viewPager.setAdapter(pagerAdapter);
				viewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							public void onPageSelected(int position) {
								// Positions start at 0, so the third of five adverts shows "3/5".
								mark_text.setText(position + 1 + "/" + items.size());

							}

							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							public void onPageScrollStateChanged(int arg0) {
							}
						});

				// Set once at the start because onPageSelected does not fire for the first page;
				// with an empty list the text reads "1/0".
				mark_text.setText("1" + "/" + items.size());

			}
		}

	}

	/**
	 * Asks the server for the latest Android version; the result holds "responseCode" and
	 * "results", or is null on any error.
	 */
	class GetUpdateMsgAync extends
			AsyncTask<Void, Void, HashMap<String, Object>> {
		public GetUpdateMsgAync() {

		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("platform", "android"));

			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {

				String json = MySSLSocketFactory
						.getinfo(getResources().getString(
								R.string.pyxx_songcan_getupdate), param);
				if (ShareApplication.debug) {
					System.out.println("版本更新返回part:" + json);
				}

				// When parseJson returns null, reading update.nid throws, and the catch below
				// turns that into a null result.
				Listitem update = parseJson(json);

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

		/**
		 * Reads "data" into a Listitem: version goes to title, url to des and isCompel to other.
		 * nid is always "1", so any parsed reply counts as success. A code other than 1 returns
		 * null.
		 */
		public Listitem parseJson(String json) throws Exception {
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code") != 1) {
					return null;
				}
			}

			JSONObject obj = jsonobj.getJSONObject("data");
			Listitem o = new Listitem();
			o.nid = "1";

			// Errors in single fields are caught here, so a partial item with nid "1" is still
			// returned.
			try {
				if (obj.has("version")) {
					o.title = obj.getString("version");
				}
				if (obj.has("url")) {
					o.des = obj.getString("url");
				}
				if (obj.has("isCompel")) {
					o.other = obj.getString("isCompel");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (!Utils.isNetworkAvailable(Part1Activity.this)) {
				Utils.showToast(R.string.network_error);
				finish();
				return;
			}

			if (result != null && !"0".equals(result.get("responseCode"))
					&& "1".equals(result.get("responseCode"))) {
				final Listitem update = (Listitem) result.get("results");

				// A JSON null read with getString comes back as the text "null", so that value is
				// filtered out. For example, server "1.2" against app "1.1" shows the dialog, but
				// a server "null" does not.
				if (!ShareApplication.getVersion().equals(update.title)
						&& !update.title.equals("null")) {
					new AlertDialog.Builder(Part1Activity.this)
							.setIcon(null)
							.setMessage("检测有更新，是否更新")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Uri uri = Uri.parse(update.des);

											Intent it = new Intent(
													Intent.ACTION_VIEW, uri);
											// If no app can open the download URL, startActivity
											// throws and the user gets a toast instead.
											try {
												startActivity(it);
											} catch (Exception e) {
												Utils.showToast("请安装浏览器");
												e.printStackTrace();
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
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
