/*
 * Lets the user pick a building in up to three steps: an area tab in a horizontal strip, a
 * business in that area, then a building from a list grouped by initial letter with a letter bar
 * beside it. Areas, businesses and buildings are read from the local database through DBHelper.
 * Picking an area reloads the businesses and empties the buildings. Picking a business loads and
 * sorts its buildings and rebuilds the letter index. Tapping a building closes the screen. In
 * "main" mode the choice is stored with PerfHelper; in every other mode it is returned as an
 * Address_item with result code 102. The now_* fields hold the current selection, which the click
 * handlers share with the adapters that highlight it.
 */
package com.tellevan.part_activiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Address_item;
import com.tellevan.entity.AreaItem;
import com.tellevan.entity.BuildingsItem;
import com.tellevan.entity.BusinessItem;
import com.tellevan.panzhongcan.R;
import com.tellevan.view.MyLetterListView;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyCityActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ListView mListView1;
	private ListView mListView2;

	private List1Adapter adapter1;
	private ListAdapter adapter2;

	private BaseAdapter adapter;
	private List<BuildingsItem> mListitems2;
	private List<BusinessItem> mListitems1;
	public TextView btn_1;
	public TextView btn_2;
	public TextView btn_3;
	private Fragment frag = null;
	/**
	 * The ids start from the Address_item passed in. The names start empty, so no business or
	 * building row is highlighted until the user taps one.
	 */
	private String now_userbusinessid = "";
	private String now_userbusinessname = "";
	private String now_userbuildingid = "";
	private String now_userbuildingname = "";
	private String now_areid = "";
	/**
	 * Copied, trimmed, from the tapped business. Only the exact string "yes" makes "main" mode
	 * store true.
	 */
	private String isOpenLunch = "yes";
	/**
	 * Mode taken from the starting intent. "main" saves the choice to preferences, and "dingdan"
	 * shows only the buildings of the business passed in. Any other value, "3" included, returns
	 * the choice as an activity result.
	 */
	private String type = "1";
	private View loading;

	private HorizontalScrollView horizontalScrollView;
	private Address_item aditem;
	private ArrayList<AreaItem> area_items;
	/**
	 * The mark view of the selected area tab, which is hidden when a different tab is picked.
	 */
	private View oldView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycity);
		try {
			initview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The intent extras and the stored area id are read before the tabs are inflated, so the right
	 * tab can be marked. mListView1 and mListView2 are assigned after the tab click handlers are
	 * built; the handlers use them only later, on a tap.
	 */
	public void initview() throws Exception {
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		letterListView.setVisibility(View.GONE);
		alphaIndexer = new HashMap<String, Integer>();// 存放存在的汉语拼音首字母和与之对应的列表位置
		type = getIntent().getStringExtra("type");
		aditem = (Address_item) getIntent().getSerializableExtra("item");
		now_userbusinessid = aditem.D_BUSINESSID;
		now_userbusinessname = "";
		now_userbuildingid = aditem.D_BUILDINGID;
		now_userbuildingname = "";
		// If no area id is stored, the first area row read below is used instead.
		now_areid = PerfHelper.getStringData("nowareid");
		// 一些初始化
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		mInflater = LayoutInflater.from(this);

		try {
			// Reads up to 1000 area rows, starting at offset 0.
			area_items = DBHelper.getDBHelper().select("area", AreaItem.class, null, 0, 1000);
			if (now_areid.equals("")) {
				now_areid = area_items.get(0).id;
			}
			mListitems1 = DBHelper.getDBHelper().select("business", BusinessItem.class, "areaId='" + now_areid + "'", 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.title_item_quxian_hsro);
		final LinearLayout convertView = (LinearLayout) findViewById(R.id.title_horizontalScrollView_layout);
		int size = area_items.size();

		// Builds one tab per area. The tab whose id equals now_areid shows its mark and becomes
		// oldView; every other tab's mark is hidden.
		for (int i = 0; i < size; i++) {
			View itemview = mInflater.inflate(R.layout.quyu_item, convertView, false);
			final View mark = itemview.findViewById(R.id.mark);
			if (now_areid.equals(area_items.get(i).id)) {
				mark.setVisibility(View.VISIBLE);
				oldView = mark;
			} else {
				mark.setVisibility(View.INVISIBLE);
			}
			final AreaItem item = area_items.get(i);
			itemview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped area becomes current even when it was already selected. The
					// reload only runs when a different tab is tapped.
					now_areid = item.id;
					mark.setVisibility(View.VISIBLE);
					if (oldView != mark) {
						if (oldView != null)
							oldView.setVisibility(View.INVISIBLE);
						oldView = mark;
						// The new area's businesses replace the list, and the buildings are
						// cleared because they belonged to a business of the old area. The
						// adapters read these fields directly, so notifyDataSetChanged is enough.
						// An adapter is only created here if none existed yet.
						try {
							mListitems1 = DBHelper.getDBHelper().select("business", BusinessItem.class, "areaId='" + now_areid + "'", 0, 1000);
							if (adapter1 != null) {
								adapter1.notifyDataSetChanged();
							} else if (mListitems1 != null) {
								adapter1 = new List1Adapter(MyCityActivity.this);
								mListView1.setAdapter(adapter1);
							}
							if (mListitems2 != null)
								mListitems2.clear();
							if (adapter2 != null) {
								adapter2.notifyDataSetChanged();
							} else if (mListitems2 != null) {
								adapter2 = new ListAdapter(MyCityActivity.this);
								mListView2.setAdapter(adapter2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			TextView title = (TextView) itemview.findViewById(R.id.title);
			itemview.setTag(item.id);
			title.setText(item.name);
			convertView.addView(itemview);
		}

		// The loading view is hidden from the start and is not shown anywhere in this class.
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		// Both imageView1 and view close the screen without setting a result.
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView1 = (ListView) findViewById(R.id.list1);
		// With no business rows, the list gets no adapter until an area tap loads some.
		if (mListitems1 != null) {
			adapter1 = new List1Adapter(this);
			mListView1.setAdapter(adapter1);
		}
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				letterListView.setVisibility(View.VISIBLE);
				try {
					// Buildings are loaded before getList runs, so the letter bar lists only the
					// initials this business has. The bar is given them through its b field with
					// clean set, and is then redrawn.
					mListitems2 = DBHelper.getDBHelper().select("buildings", BuildingsItem.class, "businessId='" + mListitems1.get(position).id + "'", 0, 1000);
					isOpenLunch = mListitems1.get(position).isOpenLunch.trim();
					MyLetterListView.clean = true;
					MyLetterListView.b = getList();
					letterListView.invalidate();

					// Keeps only buildings whose word is one of the capital letters A to Z,
					// grouped in letter order.
					mListitems2 = getsort_city(mListitems2);
					now_userbusinessid = mListitems1.get(position).id;
					now_userbusinessname = mListitems1.get(position).name;
					// Redraws the business list so the tapped business is highlighted; the match
					// is by name.
					adapter1.notifyDataSetChanged();
					// A new adapter for each business, since its constructor sorts mListitems2
					// and builds alphaIndexer.
					if (mListitems2 != null) {
						adapter2 = new ListAdapter(MyCityActivity.this);
						mListView2.setAdapter(adapter2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mListView2 = (ListView) findViewById(R.id.list2);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mListitems2 in the order the ListAdapter constructor sorted
				// it, which is the order shown on screen.
				now_userbuildingid = mListitems2.get(position).id;
				now_userbuildingname = mListitems2.get(position).name;
				adapter2.notifyDataSetChanged();
				// Type "3" and every type other than "main" build the same Address_item and return
				// it with code 102. "main" writes to preferences and sets no result.
				if (type.equals("3")) {
					Address_item aditem = new Address_item();
					aditem.D_BUILDINGID = now_userbuildingid;
					aditem.D_BUILDINGNAME = now_userbuildingname;
					aditem.D_BUSINESSID = now_userbusinessid;
					aditem.D_BUSINESSNAME = now_userbusinessname;
					Intent intent = new Intent();
					intent.putExtra("item", aditem);
					setResult(102, intent);
				} else if (type.equals("main")) {
					PerfHelper.setInfo("nowbusinessid", now_userbusinessid);
					PerfHelper.setInfo("nowbusinessname", now_userbusinessname);
					PerfHelper.setInfo("nowbuildingid", now_userbuildingid);
					PerfHelper.setInfo("nowbuildingname", now_userbuildingname);
					if (isOpenLunch.equals("yes")) {
						PerfHelper.setInfo("isOpenLunch", true);
					} else {
						PerfHelper.setInfo("isOpenLunch", false);
					}
					// The area is saved so that the next opening preselects the same tab.
					PerfHelper.setInfo("nowareid", now_areid);
				} else {
					Address_item aditem = new Address_item();
					aditem.D_BUILDINGID = now_userbuildingid;
					aditem.D_BUILDINGNAME = now_userbuildingname;
					aditem.D_BUSINESSID = now_userbusinessid;
					aditem.D_BUSINESSNAME = now_userbusinessname;
					Intent intent = new Intent();
					intent.putExtra("item", aditem);
					setResult(102, intent);
				}
				// Every mode closes the screen after a building tap.
				finish();
			}
		});

		// In "dingdan" mode the area tabs and business list are hidden, so only the buildings of
		// the business passed in are shown, and that business is returned with its name.
		if (type.equals("dingdan")) {
			// In "dingdan" mode the business list and the area strip are hidden. Only the
			// buildings of the business passed in are shown.
			mListView1.setVisibility(View.GONE);
			findViewById(R.id.title_item_quxian).setVisibility(View.GONE);
			// Taken from the intent, so the returned item carries the business name even though no
			// business row is tapped.
			now_userbusinessname = aditem.D_BUSINESSNAME;
			mListitems2 = getsort_city(DBHelper.getDBHelper().select("buildings", BuildingsItem.class, "businessId=?", new String[] { now_userbusinessid }, 0, 1000));
			letterListView.setVisibility(View.VISIBLE);
			MyLetterListView.clean = true;
			MyLetterListView.b = getList();
			adapter2 = new ListAdapter(this);
			mListView2.setAdapter(adapter2);
		}
	}

	public void things(View v) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_view:
			finish();
			break;
		}
	}

	public void setAdapter(List<BuildingsItem> list) {
		if (list != null) {
			adapter = new ListAdapter(this);
			mListView2.setAdapter(adapter);
		}
	}

	/**
	 * Loops over the 26 letters in order and, for each one, appends every building whose word
	 * equals that letter. The output is grouped A to Z and keeps database order within a letter. A
	 * building whose word is not exactly one capital letter does not appear in the output. The
	 * input list is walked once per letter.
	 */
	public ArrayList<BuildingsItem> getsort_city(List<BuildingsItem> list2) {
		ArrayList<BuildingsItem> return_list = new ArrayList<BuildingsItem>();
		int length = letters.length;
		for (int i = 0; i < length; i++) {
			for (BuildingsItem cityEntity : list2) {
				if (letters[i].equals(cityEntity.word)) {
					return_list.add(cityEntity);
				}
			}
		}
		return return_list;
	}

	/**
	 * Orders buildings by word, then by name when the words match, using String.compareTo for
	 * both.
	 */
	class Comparators implements Comparator<BuildingsItem> {
		@Override
		public int compare(BuildingsItem lhs, BuildingsItem rhs) {
			int flag = lhs.word.compareTo(rhs.word);
			if (flag == 0) {
				flag = lhs.name.compareTo(rhs.name);
			}
			return flag;
		}
	}

	WindowManager windowManager;
	private LayoutInflater mInflater;
	private TextView overlay; // 显示按下字母的窗口
	// 字母索引
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private MyLetterListView letterListView; // 右侧字母列表选择

	private void initOverlay() {
	}

	/**
	 * Scrolls the building list to the first row of the touched letter. Letters with no entry in
	 * alphaIndexer are ignored.
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mListView2.setSelection(position);
			}
		}
	}

	// 线程
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	private Handler handler;
	private OverlayThread overlayThread;
	/**
	 * Rebuilt by each ListAdapter constructor. It maps each initial to the index of its first row
	 * in the sorted list.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Has one slot per building. Only the first row of each letter group gets its letter; the
	 * other slots stay null.
	 */
	private String[] sections;

	/**
	 * ListView的适配器
	 * */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		/**
		 * Sorts the shared mListitems2 in place, so the screen order, the letter index and the
		 * click handler's position lookup all agree. Callers make sure mListitems2 is not null
		 * first. For example, sorted words A, A, B give the index A→0, B→2.
		 */
		public ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			Collections.sort(mListitems2, new Comparators());
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[mListitems2.size()];

			for (int i = 0; i < mListitems2.size(); i++) {
				String currentStr = mListitems2.get(i).word;
				// Row 0 is compared against " " so that it always starts a letter group.
				String previewStr = (i - 1) >= 0 ? mListitems2.get(i - 1).word : " ";
				if (!previewStr.equals(currentStr)) {
					alphaIndexer.put(currentStr, i);
					sections[i] = currentStr;
				}
			}
		}

		@Override
		public int getCount() {
			return mListitems2.size();
		}

		@Override
		public Object getItem(int position) {
			return mListitems2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mListitems2.get(position).name);
			String currentStr = mListitems2.get(position).word;
			String previewStr = (position - 1) >= 0 ? mListitems2.get(position - 1).word : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			// The highlight is matched by name, so every building sharing the chosen name is
			// coloured.
			if (mListitems2.get(position).name.equals(now_userbuildingname)) {
				holder.name.setTextColor(getResources().getColor(R.color.main_part_2_btn_n_color));
			} else {
				holder.name.setTextColor(getResources().getColor(R.color.huise86));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
		}
	}

	/**
	 * Returns the distinct initials of the current buildings in sorted order; for example, words
	 * B, A, B give [A, B]. With a null or empty list it returns the full A to Z array.
	 */
	public String[] getList() {

		if (mListitems2 != null && mListitems2.size() > 0) {
			ArrayList<String> tempList = new ArrayList<String>();
			for (BuildingsItem tempObj : mListitems2) {
				if (!tempList.contains(tempObj.word)) {
					tempList.add(tempObj.word);
				}
				Collections.sort(tempList);
			}
			int arrayLength = tempList.size();
			String[] words = new String[arrayLength];
			for (int i = 0; i < arrayLength; i++) {
				words[i] = tempList.get(i);
			}
			return words;
		} else {
			return letters;
		}
	}

	/**
	 * A plain building list over mListitems2 with no letter headers. It highlights by name, the
	 * same way ListAdapter does.
	 */
	class List2Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public List2Adapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListitems2.size();
		}

		@Override
		public Object getItem(int position) {
			return mListitems2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_loudong, null);
			}
			BuildingsItem menu_item = mListitems2.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.text_1);
			text.setText(menu_item.name);
			if (menu_item.name.equals(now_userbuildingname)) {
				text.setTextColor(getResources().getColor(R.color.main_part_2_btn_n_color));
			} else {
				text.setTextColor(getResources().getColor(R.color.huise86));
			}
			return convertView;
		}
	}

	// adapter1
	class List1Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public List1Adapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_shangquan, null);
			}

			BusinessItem menu_item = mListitems1.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.text_1);
			text.setText(menu_item.name);
			ImageView img = (ImageView) convertView.findViewById(R.id.img1);

			View itemview = convertView.findViewById(R.id.item_view);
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

	}

}
