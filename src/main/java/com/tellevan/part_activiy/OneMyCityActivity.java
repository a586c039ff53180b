/*
 * Lets the user pick an area, then a business district in it, then a building, reading each level
 * from the DBHelper tables "area", "business" and "buildings" and saving the choice through
 * PerfHelper. initview builds a horizontal strip of areas, fills the business list for the current
 * area, and preselects its first business and that business's first building. Tapping an area
 * reloads businesses and empties buildings. Tapping a business reloads, groups and sorts its
 * buildings, then rebuilds the letter index that MyLetterListView touches use to jump. The
 * adapters read the mListitems1 and mListitems2 fields on every call, so reassigning a field and
 * notifying refreshes the list; picking a building or calling finish writes the selection back to
 * preferences.
 */
package com.tellevan.part_activiy;

import android.content.Context;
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

public class OneMyCityActivity extends BaseFragmentActivity implements
		 View.OnClickListener {
	WindowManager windowManager;
	private Fragment frag = null;
	private ListView mListView1, mListView2;
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
    
	private Handler handler;
	private OverlayThread overlayThread;// 隐藏首字母对话框
	private TextView overlay;// 对话框首字母textview
	private LayoutInflater mInflater;
	private BaseAdapter adapter;
	 private ListAdapter adapter2;
	
	private View loading;
	private List<BuildingsItem> mListitems2;
	private List<BusinessItem> mListitems1;
	private List1Adapter adapter1;

	public TextView btn_1;
	public TextView btn_2;
	public TextView btn_3;

	private String now_userbusinessid="";// 用户所在商圈id
	private String now_userbusinessname="";// 用户所在商圈名称
	private String now_userbuildingid="";// 用户所选楼栋id
	private String now_userbuildingname="";// 用户所选楼栋名称
	private String now_areid="";// 用户所选区域id
	/**
	 * Copied from the selected business's isOpenLunch field. finish stores true only when it
	 * equals "yes", so the default means true if no business loads.
	 */
	private String isOpenLunch="yes";
	private ArrayList<AreaItem> area_items;
	/**
	 * Mark view of the area shown as selected. Area taps hide it and put their own mark in its
	 * place, so only one mark stays visible.
	 */
	private View oldView;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycity);
		initview();
	}

	/**
	 * Order matters here. The area and business queries run first so the first business can be
	 * preselected, and the building query runs last because it attaches adapter2 to mListView2,
	 * which must already be found. The click listeners use mListView1 and mListView2 before those
	 * fields are set, which works because clicks only arrive after initview returns.
	 */
	public void initview() {
		letterListView = (MyLetterListView) this.findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		now_areid=PerfHelper.getStringData("nowareid");
		
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		mInflater = LayoutInflater.from(this);
		mListitems1 = new ArrayList<BusinessItem>();
		mListitems2 = new ArrayList<BuildingsItem>()  ;
		
		
		// Any failure in this block is only printed, for example get(0) on an empty area or
		// business result. In that case now_userbusinessname stays empty.
		try {
			area_items = DBHelper.getDBHelper().select("area",
					AreaItem.class, null, 0, 1000);
			// With no saved area, the first area row becomes current, so the strip below marks it.
			if(now_areid.equals("")){
				now_areid=area_items.get(0).id;
			}
			mListitems1 = DBHelper.getDBHelper().select("business",
					BusinessItem.class, "areaId='"+now_areid+"'", 0, 1000);
			
		    // The first business of the area is the default selection, together with its lunch
		    // flag.
		    now_userbusinessname=mListitems1.get(0).name;
		    now_userbusinessid=mListitems1.get(0).id;
		    isOpenLunch=mListitems1.get(0).isOpenLunch.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
 
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.title_item_quxian_hsro);

		LinearLayout mLayout = (LinearLayout) findViewById(R.id.title_horizontalScrollView_layout);
		 int length=area_items.size();
		// One view is added per area. The mark of the row whose id equals now_areid starts visible
		// and is remembered in oldView.
		for (int i = 0;  i <length; i++) {

			View itemView = mInflater.inflate(
					R.layout.quyu_item, mLayout, false);

			final View mark = itemView.findViewById(R.id.mark);
			if(now_areid.equals(area_items.get(i).id))
			{ 
				mark.setVisibility(View.VISIBLE);
				oldView=mark;
			}else
			{
				mark.setVisibility(View.INVISIBLE);
			}
			final AreaItem item =area_items.get(i);
			itemView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// now_areid is set before the check, so tapping the already marked area keeps
					// the same id and skips the reload.
					now_areid=item.id;
					mark.setVisibility(View.VISIBLE);
					if (oldView!=mark)
					{   
						if (oldView!=null)
							oldView.setVisibility(View.INVISIBLE);
						oldView=mark;
						try {
							// Reassigning mListitems1 is enough for adapter1, because getCount and
							// getView read the field each time. The previous business's buildings
							// are cleared because none of them belongs to the new area.
							mListitems1 = DBHelper.getDBHelper().select("business",
									BusinessItem.class, "areaId='"+now_areid+"'", 0, 1000);
							if(adapter1!=null)
							{
								adapter1.notifyDataSetChanged();
							}
							else {
								if(mListitems1!=null){
									adapter1 = new List1Adapter(OneMyCityActivity.this);
									mListView1.setAdapter(adapter1);
								}
							}
							mListitems2.clear();
							if(adapter2!=null)
							{ 
								adapter2.notifyDataSetChanged();
							}	
							else {
								if(mListitems2!=null){
									adapter2 = new ListAdapter(OneMyCityActivity.this);
									mListView2.setAdapter(adapter2);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}

				}
			});
			TextView text = (TextView) itemView.findViewById(R.id.title);
			itemView.setTag(item.id);
			text.setText(item.name);
			mLayout.addView(itemView);
		}
		loading = this.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		// Both this view and the next close through the overridden finish, so the current
		// selection is saved even when no building is picked.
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
		if(mListitems1!=null){
			adapter1 = new List1Adapter(this);
			mListView1.setAdapter(adapter1);
		}	
		// Loads the tapped business's buildings and makes it the current business. List1Adapter
		// then highlights it by name after notifyDataSetChanged.
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					mListitems2=DBHelper.getDBHelper().select("buildings", BuildingsItem.class, "businessId='"+mListitems1.get(position).id+"'", 0, 1000);
					MyLetterListView.clean=true;
					// getList is taken from the raw query result. It removes duplicate words and
					// sorts them itself, so grouping the list afterwards does not change the
					// letters.
					MyLetterListView.b = getList();
					letterListView.invalidate();
					// getsort_city groups rows by letter from A to Z and keeps only rows whose
					// word is one of those letters.
					mListitems2=getsort_city(mListitems2);
					isOpenLunch=mListitems1.get(position).isOpenLunch.trim();
					now_userbusinessid=mListitems1.get(position).id;
					now_userbusinessname=mListitems1.get(position).name;
					adapter1.notifyDataSetChanged();
					if(mListitems2!=null){
						// Only the ListAdapter constructor sorts by word then name and fills
						// alphaIndexer, so each business gets a new adapter2.
						adapter2 = new ListAdapter(OneMyCityActivity.this);
						mListView2.setAdapter(adapter2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		mListView2 = (ListView) findViewById(R.id.list2);
 		// Choosing a building saves the area, business and building to preferences and closes.
 		// finish then writes the same keys again, along with isOpenLunch.
 		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				now_userbuildingid=mListitems2.get(position).id;
				now_userbuildingname=mListitems2.get(position).name;
				adapter2.notifyDataSetChanged();
				PerfHelper.setInfo("nowbusinessid",now_userbusinessid );
				PerfHelper.setInfo("nowbusinessname",now_userbusinessname );
				PerfHelper.setInfo("nowbuildingid",now_userbuildingid );
				PerfHelper.setInfo("nowbuildingname",now_userbuildingname );
				PerfHelper.setInfo("nowareid",now_areid );
				finish();
			}

		});
		// Preselects the first building of the default business after grouping. If the business
		// has no buildings, get(0) throws and the building selection stays empty.
		try {
			mListitems2=DBHelper.getDBHelper().select("buildings", BuildingsItem.class, "businessId='"+now_userbusinessid+"'", 0, 1000);
			MyLetterListView.clean=true;
			MyLetterListView.b = getList();
			letterListView.invalidate();
			mListitems2=getsort_city(mListitems2);
			now_userbuildingid=mListitems2.get(0).id;
			now_userbuildingname=mListitems2.get(0).name;
			adapter1.notifyDataSetChanged();
			if(adapter2!=null)
			{
				adapter2.notifyDataSetChanged();
			}
			else {
				if(mListitems2!=null){
					adapter2 = new ListAdapter(OneMyCityActivity.this);
					mListView2.setAdapter(adapter2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 
	
  	public void things(View s){
  		 
  
  	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 

		case R.id.title_back_view:
			finish();
			break;

			default:
			break;
		}
	}

	// *************************** 选择城市相关
	// start*****************************//
	public void setAdapter(List<BuildingsItem> list) {
		if(list!=null){
			adapter = new ListAdapter(this);
			mListView2.setAdapter(adapter);
		}
		
	}
	/**
	 * 排序
	 */
	public ArrayList<BuildingsItem> getsort_city(List<BuildingsItem> mlist) {
		ArrayList<BuildingsItem> return_list = new ArrayList<BuildingsItem>();
		for (int i = 0; i < letters.length; i++) {
			for (BuildingsItem cityEntity : mlist) {
				if (letters[i].equals(cityEntity.word)) {
					return_list.add(cityEntity);
				}
			}
		}
		return return_list;
	}

	/**
	 * Rows highlight the business whose name equals now_userbusinessname. When that name is empty,
	 * as after a failed first load, row 0 is highlighted instead.
	 */
	class List1Adapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public List1Adapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			// 获取指定list_item.xml对应的View
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_shangquan,
						null);
			}

			BusinessItem menu_item = mListitems1.get(position);
			final TextView text = (TextView) convertView
					.findViewById(R.id.text_1);
			
			text.setText(menu_item.name);
			ImageView img=(ImageView) convertView.findViewById(R.id.img1);
			View itemview=convertView.findViewById(R.id.item_view);
			if(now_userbusinessname.equals(menu_item.name)){
				itemview.setBackgroundColor(getResources().getColor(R.color.main_part_2_btn_n_color));
				text.setTextColor(getResources().getColor(R.color.white));
				img.setImageResource(R.drawable.setting_jiantou_n);
			}else {
				if(now_userbusinessname.equals("")){
					if(position==0)
					{
						itemview.setBackgroundColor(getResources().getColor(R.color.main_part_2_btn_n_color));
						text.setTextColor(getResources().getColor(R.color.white));
						img.setImageResource(R.drawable.setting_jiantou_n);
					}else {
						itemview.setBackgroundResource(R.drawable.setting_item_color_selector);
						text.setTextColor(getResources().getColor(R.color.black));
						img.setImageResource(R.drawable.setting_jiantou);
					}
				}else {
					itemview.setBackgroundResource(R.drawable.setting_item_color_selector);
					text.setTextColor(getResources().getColor(R.color.black));
					img.setImageResource(R.drawable.setting_jiantou);
				}
			}
			
			return convertView;
		}

	}

	/**
	 * Plain building list that colours the row whose name equals now_userbuildingname. Unlike
	 * ListAdapter, it neither sorts nor shows letter headers.
	 */
	class List2Adapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public List2Adapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			// 获取指定list_item.xml对应的View
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_loudong, null);
			}

			BuildingsItem menu_item = mListitems2.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.text_1);

			text.setText(menu_item.name);
			if(menu_item.name.equals(now_userbuildingname))
			{
				text.setTextColor(getResources().getColor(R.color.main_part_2_btn_n_color));
			}else {
				text.setTextColor(getResources().getColor(R.color.huise86));
			}
			return convertView;
		}

	}
	// *************************** 选择城市相关
	// end*****************************//
	@Override
	public void finish() {
		PerfHelper.setInfo("nowbusinessid",now_userbusinessid );
		PerfHelper.setInfo("nowbusinessname",now_userbusinessname );
		PerfHelper.setInfo("nowbuildingid",now_userbuildingid );
		PerfHelper.setInfo("nowbuildingname",now_userbuildingname );
		PerfHelper.setInfo("nowareid",now_areid );
		if(isOpenLunch.equals("yes"))
		{ 
			PerfHelper.setInfo("isOpenLunch", true);
		}else {
			PerfHelper.setInfo("isOpenLunch", false);
		}
		super.finish();
	}

	private HorizontalScrollView horizontalScrollView;

	/**
	 * The order of this array sets the group order in getsort_city. The whole array is returned by
	 * getList when no buildings are loaded.
	 */
	public static String[] letters = new String[] { "A", "B", "C", "D", "E",
		"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
		"S", "T", "U", "V", "W", "X", "Y", "Z" };

	/*
	 * 展示字母ListView
	 */
	public String[] getList() {
		if (mListitems2 != null && mListitems2.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (BuildingsItem item : mListitems2) {
				if (!list.contains(item.word)) {
					list.add(item.word);
				}
				Collections.sort(list);
			}
			String[] sub = new String[list.size()];
			for (int i = 0; i < sub.length; i++) {
				sub[i] = list.get(i);
			}
			return sub;
		}
		return letters;
	}

	/**
	 * Orders buildings by word, then by name when the words are equal. Both use String.compareTo,
	 * so uppercase and lowercase letters sort apart.
	 */
	class Comparators implements Comparator<BuildingsItem> {
		public int compare(BuildingsItem lhs, BuildingsItem rhs) {
			int flag = lhs.word.compareTo(rhs.word);
			if (flag == 0) {
				flag = lhs.name.compareTo(rhs.name);
				return flag;
			} else {
				return flag;
			}
		}
	}

	private void initOverlay() {
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Jumps mListView2 to the first row of the touched letter using alphaIndexer. A letter with no
	 * buildings has no entry and is ignored, so the list stays where it is.
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// 该字母首次出现的位置
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mListView2.setSelection(position);
			}

		}

	}

	/**
	 * The constructor reassigns the shared alphaIndexer and sections fields. The most recently
	 * built ListAdapter therefore decides where letter touches jump, even if it is not the one
	 * attached to mListView2.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Sorting in place reorders the field the activity shares, so getItem, getView and the
			// building click handler all see the same row order.
			Collections.sort(mListitems2, new Comparators());
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[mListitems2.size()];

			// A letter is indexed at the first row where it differs from the row above. For words
			// A, A, B this gives alphaIndexer {A=0, B=2} and sections {A, null, B}.
			for (int i = 0; i < mListitems2.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = mListitems2.get(i).word;
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? mListitems2.get(i - 1).word : " ";
				if (!previewStr.equals(currentStr)) 
				{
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.city_list_item, null);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mListitems2.get(position).name);
			 
			// 当前汉语拼音首字母
			String currentStr = mListitems2.get(position).word;
			// 上一个汉语拼音首字母，如果不存在为" "
			String previewStr = (position - 1) >= 0 ? mListitems2.get(position - 1).word
					: " ";
			// The header shows only on the first row of each letter, the same rule the constructor
			// used. Headers therefore sit at the positions stored in alphaIndexer.
			if (!previewStr.equals(currentStr)) {
				
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			// The picked building is coloured by matching its name against now_userbuildingname,
			// not its id.
			if(mListitems2.get(position).name.equals(now_userbuildingname))
			{
				holder.name.setTextColor(getResources().getColor(R.color.main_part_2_btn_n_color));
			}else {
				holder.name.setTextColor(getResources().getColor(R.color.huise86));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;// 首字母标题
			TextView name;// 楼栋名称
		}

	}
 

}
