/*
 * Shows a seller list with a side list of seller types, and the chosen type is kept in the
 * "typesisclike" and "typesiscliketitle" preferences. findView loads types from the local "types"
 * table and, when none is saved, picks the first one. It wires the side list so that tapping a
 * type saves it, clears loaded sellers and calls onRefresh. getDataFromNet sends the saved type,
 * page, location and building id, and parseJson turns the reply into SellerItem rows. A change of
 * the "nowbuildingid" preference seen in onResume also triggers a refresh.
 */
package com.tellevan.part_fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.DensityUtil;
import com.tellevan.entity.SellerItem;
import com.tellevan.entity.Types;
import com.tellevan.exceptions.DataException;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.SellerActivity;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Part3XiawucaV2istFragment extends  LoadMoreListFragment<SellerItem>{
	View headview;
	RelativeLayout.LayoutParams relal;
	String typeId="1";
    ListView  types_list;
    private TextView mark_head;
    RouteSwipeAdapter types_adapter;
    ArrayList<Types>  types_item;
    /**
     * Captured at creation; onResume compares it with the current preference to detect a change of
     * building.
     */
    String now_buildingid = PerfHelper.getStringData("nowbuildingid");
	public static BaseFragment<SellerItem> newInstance(String type,
			String partType) {
		Part3XiawucaV2istFragment tf = new Part3XiawucaV2istFragment();
		tf.initType(type, partType,"x");
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,Bundle savedInstanceState) {
		// Set before calling super so it is already in place when the base class builds the view.
		layout_id=R.layout.list_loadmoresinglerlist_xiawucha;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}
	@Override
	public boolean dealClick(SellerItem item, int position) {
		Intent intent=new Intent();
		// The selected type id travels to SellerActivity inside the item's other field.
		item.other=	PerfHelper.getStringData("typesisclike");
		intent.putExtra("item", item);
		intent.putExtra("type", "sweet");
		intent.setClass(mContext, SellerActivity.class);
		startActivity(intent);
		return true;
	}
	
DisplayImageOptions options ;

	protected ImageLoader imageLoader;
	@Override
	public void findView() {
		 // These options are shared by every logo shown in getListItemview.
		 options = new DisplayImageOptions.Builder()
	        .resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
	        .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
	          .imageScaleType(ImageScaleType.EXACTLY )
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .displayer(new FadeInBitmapDisplayer(100))//是否图片加载好后渐入的动画时间
	        .build();

		imageLoader = ImageLoader.getInstance();
		
		// The header is inflated once; mark_head is assigned only here and then shows the selected
		// type title.
		if(headview==null){
		headview=LayoutInflater.from(mContext).inflate(R.layout.xiawucha_head, null);
		headview.setOnClickListener(null);
		mark_head = (TextView)headview.findViewById(R.id.mark_text);
		}
		// The side types list is looked up in mMain_layout, so the fragment's main layout must
		// exist before this runs.
		types_list = (ListView)mMain_layout.findViewById(R.id.list);
		types_item=new ArrayList<Types>();
		try {
		// Loads up to 1000 types, excluding id '1'. If the table is empty, get(0) below throws
		// inside this try, no default is saved, and the error is only printed.
		types_item=DBHelper.getDBHelper().select("types", Types.class, "id!='1'", 0, 1000);
		// An empty saved selection means first use, so the first loaded type becomes the default.
		if(PerfHelper.getStringData("typesisclike").equals("")){
			PerfHelper.setInfo("typesisclike", types_item.get(0).id);
			PerfHelper.setInfo("typesiscliketitle", types_item.get(0).name);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
		mark_head.setText( PerfHelper.getStringData("typesiscliketitle"));
		types_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			Types types =	types_item.get(position);
			PerfHelper.setInfo("typesisclike", types.id);
			PerfHelper.setInfo("typesiscliketitle",types.name);
			mark_head.setText(PerfHelper.getStringData("typesiscliketitle"));
				// Old sellers are cleared and loading views shown before onRefresh, so rows from
				// the previous type are not kept while the new type loads.
				if(mData!=null)
				mData.list.clear();
				// Redrawing the types list moves the selection mark, since getView compares each
				// row with the saved id.
				types_adapter.notifyDataSetChanged();
				mLoading.setVisibility(View.VISIBLE);
				if(mLoading_hasdate!=null)
					mLoading_hasdate.setVisibility(View.VISIBLE);
				onRefresh();
			}
		});
		types_adapter = new RouteSwipeAdapter(mContext);
		types_list .setAdapter( types_adapter);
		super.findView();
		// The header is added after super.findView() has run.
		mListview.addHeaderView(headview);
		}

	@Override
	public View	getListItemview(View view, SellerItem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_new_xiawuca, null);

		}
		TextView title = (TextView) view.findViewById(R.id.listitem_title);
		TextView des = (TextView) view.findViewById(R.id.listitem_des);
		TextView brief = (TextView) view.findViewById(R.id.listitem_brief);
		ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
		title.setText(item.title);
		// Example: deliveryMoney "20", deliveryTime "30" and a converted km of "1.5" give "20元起送 /
		// 30分钟 / 1.5千米".
		des.setText(item.deliveryMoney+"元起送"+" / "+item.deliveryTime
				+"分钟"+" / "+DensityUtil.convert(item.km)+ "千米");
		brief.setText(item.brief);
		imageLoader.displayImage(item.logo, icon, options);

		View huodong_view=view.findViewById(R.id.listitem_huodong);
			// other1 holds the raw "activities" JSON array, so a length above 2 rules out "[]" and
			// means at least one activity.
			if(  item.other1.length()>2 ){//表示当前有商家活动
				try {
					huodong_view.setVisibility(View.VISIBLE);
					JSONArray jar=new JSONArray(item.other1);
					String huodong="";
					// Titles are joined with ", ", and entries without "title" are skipped.
					for (int i = 0; i < jar.length(); i++) {
					JSONObject json=	jar.getJSONObject(i);
					if(json.has("title")){
					if( i==jar.length()-1)
					huodong=huodong+json.getString("title");
					else
					huodong=huodong+json.getString("title")+", ";
					}
					}
					// If the last entry had no title, a trailing separator remains:
					// [{"title":"A"},{}] builds "A, ", trimmed to "A".
					if(huodong.endsWith(", "))
					huodong=huodong.substring(0, huodong.length()-2);
					// When activities exist, their titles replace the brief text.
					brief.setText(huodong);
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable activity text hides the activity marker, and the brief stays as
					// set above.
					huodong_view.setVisibility(View.INVISIBLE);
				}

			}else{
				huodong_view.setVisibility(View.INVISIBLE);
			}
		return view;
	}
	@Override
	public void addListener() {
		super.addListener();
	}
	
	
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		if(oldtype.startsWith("FAV_TAG"))
			return DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		else{
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The saved type "-1" sends isRecommend "tea"; every other type sends "no", with
			// typeId carrying the type either way.
			if(PerfHelper.getStringData("typesisclike").equals("-1")){
			param.add(new BasicNameValuePair("isRecommend", "tea"));//推荐和其他类型都用这套接口
			}else{
			param.add(new BasicNameValuePair("isRecommend", "no"));//推荐和其他类型都用这套接口
			}
			param.add(new BasicNameValuePair("typeId", PerfHelper.getStringData("typesisclike")));
			param.add(new BasicNameValuePair("page", ""+page));
			param.add(new BasicNameValuePair("size", ""+count));
			param.add(new BasicNameValuePair("lat", PerfHelper.getStringData("p_location_la")));
			param.add(new BasicNameValuePair("lng", PerfHelper.getStringData("p_location_long")));
			param.add(new BasicNameValuePair("buildingId", PerfHelper.getStringData("nowbuildingid")));
			String json = MySSLSocketFactory.getinfo(
					ShareApplication.share.getResources().getString(
							R.string.pyxx_songcan_seller), param);
				// Parse errors and a non-1 code surface as exceptions to the caller.
				return parseJson(json);
		}
			
		
	}
	@Override
	public Data getDataFromDB(final String oldtype, final int page, final int count,
			String parttype) throws Exception {
		return null;
	}

	
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj=new JSONObject(json);
		// Success is code 1; any other code throws DataException carrying the server's msg.
		if(jsonobj.has("code")){
			int code=jsonobj.getInt("code");
		if(code!=1){
			throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("data");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			SellerItem o = new SellerItem();
			JSONObject obj = jsonay.getJSONObject(i);
			// "id" is required; a seller without it makes the whole page fail.
			o.id = obj.getString("id");
			
			try {
				if (obj.has("title")) 
				
					o.title =  obj.getString("title");
				if (obj.has("logo")) 
					o.logo =  obj.getString("logo");
				if (obj.has("notice")) 
					o.notice = obj.getString("notice");
				if (obj.has("brief")) 
					o.brief = obj.getString("brief");
				if (obj.has("mealTime")) 
					o.mealTime = obj.getString("mealTime");
				if (obj.has("freight")) 
					o.freight = obj.getString("freight");
				if (obj.has("deliveryMoney")) 
					o.deliveryMoney =  obj.getString("deliveryMoney");
				if (obj.has("deliveryTime")) 
					o.deliveryTime = obj.getString("deliveryTime");

				if (obj.has("address")) 
					o.address =  obj.getString("address");
				if (obj.has("lng")) 
					o.lon =  obj.getString("lng");
				if (obj.has("lat")) 
					o.lat =  obj.getString("lat");
				if (obj.has("km")) 
				o.km= obj.getString("km");
				// Activities are kept as an unparsed JSON string and decoded only when a row is
				// drawn.
				if (obj.has("activities")) /// 商家活动
					o.other1 = obj.getString("activities");
			} catch (Exception e) {
			}
			data.list.add(o);
		}
		return data;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On a building change, the no-data view is shown and the stored id updated before
		// refreshing, so each change triggers one reload.
		if(!PerfHelper.getStringData("nowbuildingid").equals(now_buildingid)){//切换了小区
			mLoading_nodate.setVisibility(View.VISIBLE);
			now_buildingid = PerfHelper.getStringData("nowbuildingid");
			onRefresh();
		}
		
	}
	
	/**
	 * Backs the side types list directly from types_item, so the list must be notified after that
	 * list or the saved selection changes.
	 */
	class RouteSwipeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public RouteSwipeAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
		public int getCount() {
            return types_item.size();
        }

        @Override
		public Object getItem(int position) {
            return types_item.get(position);
        }

        @Override
		public long getItemId(int position) {
            // The row position doubles as the id, matching the click handler's lookup by position
            // into types_item.
            return position;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.types_item, null);
            }
            final Types item =  types_item.get(position);
            View mark=convertView.findViewById(R.id.mark);
            TextView name = (TextView) convertView.findViewById(R.id.listitem_title);
            name.setText( item.name);
        // A row is marked when its id equals the saved selection, and the mark is cleared on every
        // other row so recycled views don't keep a stale mark.
        if(PerfHelper.getStringData("typesisclike").equals( item.id)){
        	mark.setVisibility(View.VISIBLE);
        }else{
        	mark.setVisibility(View.INVISIBLE);
        }
            return convertView;
        }

    }
}
