/*
 * Lets the user pick a floor of a building. It posts the building id from the launching intent to
 * a floor endpoint, parses the JSON reply into id/name records and lists their names. Network
 * callbacks pass results to mHandler as message 1001 (records in obj) or 1004 (failure or no
 * records). The handler switches the loading and error views and binds List2Adapter to mListView2.
 * Both adapters read the shared mListitems1 field, so it must be set before an adapter is created
 * or notified. Tapping a row stores that floor's id and name through PerfHelper under keys chosen
 * by the intent's type extra, then closes the screen.
 */
package com.tellevan.part_activiy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tellevan.app.ShareApplication;
import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.BusinessMsg;
import com.tellevan.entity.Listitem;
import com.tellevan.exceptions.DataException;
import com.tellevan.panzhongcan.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyLouchengActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Fragment frag = null;
	public TextView btn_1, btn_2, btn_3;
	private View loading, loading_erro;

	private ListView mListView1;
	private List1Adapter adapter1;
	private ListView mListView2;
	private List2Adapter adapter2;
	/**
	 * Floor records from the last successful reply. Only the 1001 message sets it, and both
	 * adapters and the row click handler read it by position.
	 */
	private List<BusinessMsg> mListitems1;

	private List<Listitem> mListitems2;
	private String now_userbusinessid = "", now_userbusinessname = "";
	private String now_userbuildingid = "", now_userbuildingname = "";
	/**
	 * initview overwrites these defaults from the intent's type and id extras. id becomes the
	 * buildingId request parameter, and type chooses which preference keys a tap writes.
	 */
	private String type = "1", id = "1";

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				loading.setVisibility(View.GONE);
				// The reference is replaced, not appended to, so a retry shows only the newest
				// reply.
				mListitems1 = (List<BusinessMsg>) msg.obj;
				// The adapter is created once. Later results only notify it, because it reads
				// mListitems1 directly instead of holding a copy.
				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				} else {
					adapter2 = new List2Adapter(MyLouchengActivity.this);
					mListView2.setAdapter(adapter2);
				}
				break;
			case 1004:
				loading_erro.setVisibility(View.VISIBLE);
				// Tapping the error view retries the request. Each failure sets a new listener in
				// place of the earlier one.
				loading_erro.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getDataFromNet();
					}
				});
				loading.setVisibility(View.GONE);
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycity);
		initview();
	}

	public void initview() {
		// getStringExtra gives null for an extra the caller did not supply.
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.textView1)).setText("选择楼层");
		loading = findViewById(R.id.loading);
		loading_erro = findViewById(R.id.laoding_no_date);
		findViewById(R.id.title_item_quxian).setVisibility(View.GONE);
		findViewById(R.id.cityLetterListView).setVisibility(View.GONE);

		// The title image and the view element both close the screen without saving a choice.
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView1 = (ListView) findViewById(R.id.list1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		mListView2 = (ListView) findViewById(R.id.list2);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter2.notifyDataSetChanged();
				// With type "setting" the choice goes to the userflooridtest/userfoornametest
				// keys, otherwise to nowfloorid/nowfloorname. position indexes mListitems1, the
				// same list the adapter shows, so the stored record matches the tapped row.
				if (type.equals("setting")) {
					PerfHelper.setInfo("userflooridtest", mListitems1.get(position).id);
					PerfHelper.setInfo("userfoornametest", mListitems1.get(position).name);
				} else {
					PerfHelper.setInfo("nowfloorid", mListitems1.get(position).id);
					PerfHelper.setInfo("nowfloorname", mListitems1.get(position).name);
				}
				finish();
			}
		});
		// Only the second list is shown. The first list stays hidden and is never given an adapter
		// here.
		mListView1.setVisibility(View.GONE);
		getDataFromNet();

	}

	/**
	 * Shows the spinner, hides the error view and posts buildingId to the floor URL held in string
	 * resources. Every outcome ends in a 1001 or 1004 message, so the views change only inside
	 * mHandler.
	 */
	public void getDataFromNet() {
		loading.setVisibility(View.VISIBLE);
		loading_erro.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("buildingId", id);
		MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_floor), params,
				new BaseJsonHttpResponseHandler<String>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
						try {
							// Straight single quotes become typographic ones before parsing, for
							// example it's becomes it‘s.
							List<BusinessMsg> floors = parseJson(rawJsonResponse.replaceAll("'", "‘"));
							if (ShareApplication.debug) {
								System.out.println("楼层返还:" + rawJsonResponse.replaceAll("'", "‘"));
							}
							// An empty data array counts as a failure, so the error view with its
							// retry tap appears instead of a blank list.
							if (floors == null || floors.size() == 0) {
								mHandler.sendEmptyMessage(1004);
								return;
							}
							Message message = new Message();
							message.obj = floors;
							message.what = 1001;
							mHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1004);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							String errorResponse) {
						mHandler.sendEmptyMessage(1004);
					};

					@Override
					protected String parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return null;
					}
				});

	}

	public void things(View view) {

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

	/**
	 * Blocking variant of the fetch. It uses the stored userbuildingid, or nowbuildingid when that
	 * is empty, and also sends the stored longitude as log and latitude as dim. Unlike
	 * getDataFromNet, it sends 1001 even when the list is empty.
	 */
	public Thread shangquan_run = new Thread() {
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			if (PerfHelper.getStringData("userbuildingid").equals("")) {
				param.add(new BasicNameValuePair("buildingId", PerfHelper.getStringData("nowbuildingid")));
			} else {
				param.add(new BasicNameValuePair("buildingId", PerfHelper.getStringData("userbuildingid")));
			}

			param.add(new BasicNameValuePair("log", PerfHelper.getStringData("p_location_long")));
			param.add(new BasicNameValuePair("dim", PerfHelper.getStringData("p_location_la")));
			try {
				String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_floor), param)
						.replaceAll("'", "‘");
				if (ShareApplication.debug) {
					System.out.println("商圈返回:" + json);
				}
				List<BusinessMsg> floors = parseJson(json);
				Message message = new Message();
				message.obj = floors;
				message.what = 1001;
				mHandler.sendMessage(message);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1004);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1004);
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_view:
			finish();
			break;
		}
	}

	/**
	 * Rows use the listitem_shangquan layout. A row is highlighted when its name equals
	 * now_userbusinessname.
	 */
	class List1Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public List1Adapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_shangquan, null);
			}

			BusinessMsg menu_item = mListitems1.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.text_1);
			text.setText(menu_item.name);
			ImageView img = (ImageView) convertView.findViewById(R.id.img1);
			View itemview = convertView.findViewById(R.id.item_view);
			// A recycled row may still carry the highlight, so both branches set background, text
			// colour and arrow image.
			if (now_userbusinessname.equals(menu_item.name)) {
				itemview.setBackgroundColor(getResources().getColor(R.color.main_part_2_btn_n_color));
				text.setTextColor(getResources().getColor(R.color.white));
				img.setImageResource(R.drawable.setting_jiantou_n);
			} else {
				itemview.setBackgroundResource(R.drawable.setting_item_color_selector);
				text.setTextColor(getResources().getColor(R.color.black));
				img.setImageResource(R.drawable.setting_jiantou);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return mListitems1.size();
		}

		@Override
		public Object getItem(int position) {
			return mListitems1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	};

	/**
	 * Binds only each record's name to text_1 and uses the position as the item id.
	 */
	class List2Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public List2Adapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_loudong, null);
			}

			BusinessMsg menu_item = mListitems1.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.text_1);
			text.setText(menu_item.name);
			return convertView;

		}

		@Override
		public int getCount() {
			return mListitems1.size();
		}

		@Override
		public Object getItem(int position) {
			return mListitems1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	};

	/**
	 * Expects an object holding a data array. If code is present and not 1, it throws
	 * DataException with msg, and a missing data key makes getJSONArray throw. A record keeps its
	 * default id or name when that key is absent. Example:
	 * {"code":1,"data":[{"id":"3","name":"3F"}]} gives one record with id "3" and name "3F".
	 */
	public List<BusinessMsg> parseJson(String json) throws Exception {

		List<BusinessMsg> listitems = new ArrayList<BusinessMsg>();
		JSONObject jsonobj;

		jsonobj = new JSONObject(json);

		if (jsonobj.has("code")) {
			if (jsonobj.getInt("code") != 1) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("data");
		BusinessMsg o;
		JSONObject obj;
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			o = new BusinessMsg();
			obj = jsonay.getJSONObject(i);
			if (obj.has("id"))
				o.id = obj.getString("id");
			if (obj.has("name"))
				o.name = obj.getString("name");
			listitems.add(o);
		}
		return listitems;
	}
}
