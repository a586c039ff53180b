/*
 * Builds a three-row user panel (current points, check-in, QR scan) and can also list favourites.
 * When the list type starts with "FAV_TAG", rows come from DNDataSource.list_Fav and a long press
 * deletes a row. For any other type, getDataFromNet fetches the user's record, and parseJsonitem
 * saves its id and points to preferences. It then returns three placeholder rows that
 * getListItemview draws by position. Tapping position 2 runs CurrentAync, which sends a request
 * for the stored user id and shows the server's message in a toast.
 */
package com.tellevan.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.exceptions.DataException;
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

public class Part3ListFragment extends LoadMoreListFragment<Listitem> {
	View headview;
	RelativeLayout.LayoutParams relal;
	 /**
	  * Captured when the fragment is created; onResume compares it with the current "p_city"
	  * preference to detect a city change.
	  */
	 String nowcity = PerfHelper.getStringData("p_city");
	public static BaseFragment<Listitem> newInstance(String type,
			String partType) {
		Part3ListFragment tf = new Part3ListFragment();
		tf.initType(type, partType,"x");
		return tf;
	}

	
	@Override
	public boolean dealClick(Listitem item, int position) {
		
		// Only position 2 starts the background request; every other position does nothing, yet
		// the click is still reported as handled.
		switch (position) {
	
		case 2:
			// This dialog stays up until CurrentAync.onPostExecute dismisses it, on success or on
			// failure.
			Utils.showProcessDialog(mContext, "正在签到...");
			new CurrentAync().execute();
			break;
		}
		return true;
	}
	@Override
	public void findView() {
		super.findView();
	
	}

	@Override
	public View getListItemview(View view, Listitem item,int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_new_xiawuca, null);

		}

		TextView title = (TextView) view.findViewById(R.id.listitem_title);
		ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
		// Rows are filled by position, not from the item, because getDataFromNet supplies three
		// identical placeholder items.
		switch (position) {
		case 0:
			// The points value is the "usernamejifen" preference that parseJsonitem wrote during
			// the last network load.
			title.setText("当前积分:"+PerfHelper.getStringData("usernamejifen"));
			icon.setImageResource(R.drawable.listitem_icon_bi);
			break;
		case 1:
				title.setText("签到");
			icon.setImageResource(R.drawable.listitem_icon_qiandao);
			break;
		case 2:
				title.setText("二维码扫描");
			icon.setImageResource(R.drawable.listitem_icon_erwna);
			break;
		}
		return view;
	}
	@Override
	public void addListener() {
		super.addListener();
		// Only favourite lists get long-press deletion; other types keep the base listeners alone.
		if(mOldtype.startsWith("FAV_TAG")){
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final Listitem li=(Listitem) parent.getItemAtPosition(position);
					 new AlertDialog.Builder(getActivity())
	    				.setMessage("您确认要删除本条记录吗？")
	    				.setPositiveButton("确定",
	    						new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int which) {
	    								// The clicked position counts header views, so subtracting
	    								// them gives the adapter index: with one header, position
	    								// 3 removes datas[2].
	    								mlistAdapter.datas.remove(position-mListview.getHeaderViewsCount());
	    	                        mlistAdapter.notifyDataSetChanged();
	    	                        // The database row is matched by the n_mark of the item
	    	                        // captured before the dialog opened, so the list and the table
	    	                        // lose the same record.
	    	                        DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { li.n_mark});
	    							}
	    						})
	    				.setNegativeButton("取消",
	    						new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int which) {
	    							
	    							}
	    						}).show();
				
					return false;
				}});
			}
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		System.out.println(type+"===");
		// The header view is inflated once and reused on later calls; only its icon layout is
		// reset here.
		if(headview==null)
		headview=LayoutInflater.from(mContext).inflate(R.layout.listhead, null);
		TextView view=(TextView)headview.findViewById(R.id.head_title);
		ImageView iv=(ImageView)headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		
		
		return headview;
	}
	@Override
	public View getListHeadview(Listitem item) {
		if(headview==null)
			headview=LayoutInflater.from(mContext).inflate(R.layout.listhead, null);
		TextView tv=(TextView)headview.findViewById(R.id.head_title);
		ImageView iv=(ImageView)headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon, iv);
	
		tv.setText(item.title);
		return headview;
	}
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		// The prefix is stripped before querying favourites, so "FAV_TAG12" queries with "12".
		if(oldtype.startsWith("FAV_TAG"))
			return DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		else{
		
			

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("usernameid")));
		
			String json =MySSLSocketFactory.getinfo( getResources().getString(R.string.pyxx_songcan_commodity), param);
			
			Data data = new Data();
		   // The returned item is not used; this call matters for its preference writes, and
		   // malformed JSON makes the whole load throw.
		   parseJsonitem(json);
		   Listitem o=new Listitem();
		   // The same instance is added three times just to make three rows.
		   for (int i = 0; i < 3; i++) {		
			   data.list.add(o);
		}
			return data;
		}
	}

	@Override
	public Data getDataFromDB(final String oldtype, final int page, final int count,
			String parttype) throws Exception {
		return null;
	}
	@Override
	public void onResume() {
		super.onResume();
		// A changed city updates the stored value first, so the refresh runs once per change, on a
		// new thread.
		if(!nowcity.equals(PerfHelper.getStringData("p_city"))){
			nowcity=PerfHelper.getStringData("p_city");
			new Thread(new Runnable() {

				@Override
				public void run() {
					reFlush();
				}
			}).start();
		}
	}

	public Listitem parseJsonitem(String json) throws Exception 
	{
		Listitem o=null ;
		JSONObject jsonobj = new JSONObject(json);
		// A present code other than 1 yields null and leaves preferences unchanged; a response
		// with no "code" is treated as success.
		if(jsonobj.has("code")&&jsonobj.getInt("code")!=1){
			o = null;
		}else{
				o = new Listitem();
				JSONObject obj=jsonobj.getJSONObject("data");
				
				
				o.nid = "1";
				try {
					if (obj.has("id")) 
						o.author = obj.getString("id");
					if (obj.has("integral")) 
						o.level = obj.getString("integral");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These writes happen even when "id" or "integral" was absent, storing whatever
				// the new Listitem holds by default.
				PerfHelper.setInfo("usernameid", o.author);
				PerfHelper.setInfo("usernamejifen", o.level);
		}
		return o;
	}	
	
	
	
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// Here success is responseCode 0, whereas the other parsers in this document treat code 1
		// as success.
		if(jsonobj.has("responseCode")){
			int code=jsonobj.getInt("responseCode");
			if(code!=0){
			throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("results");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// "id" is mandatory: if it is missing, getString throws and the whole parse fails.
			o.nid = obj.getString("id");
			// An exception in this block stops the remaining optional fields, but the item is
			// still added with what was read.
			try {
				if (obj.has("conent")) 
					o.des = obj.getString("conent");
				if (obj.has("address")) 
					o.address = obj.getString("address");
				if (obj.has("author")) 
					o.author = obj.getString("author");
				if (obj.has("addtime")) 
					o.u_date = obj.getString("addtime");
				if (obj.has("imgsList")) 
					o.icon = obj.getString("imgsList");
			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}
	
	
	class CurrentAync  extends AsyncTask<Void, Void, HashMap<String, Object>>{
		public CurrentAync(){
		}
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			HashMap<String,Object> mhashmap=new HashMap<String, Object>();
			try {	
				// The endpoint is the resource string with the stored user id appended; the
				// parameter list stays empty.
				String json =  MySSLSocketFactory.getinfo(getResources().getString(R.string.user_center_collect)+
						PerfHelper.getStringData("usernameid"), param);
				if(ShareApplication.debug)
				System.out.println("用户登录返回:"+json);
				
				Listitem signin=parseJson(json);
				// nid carries the server code as text, so code 0 becomes "0", which onPostExecute
				// compares against.
				mhashmap.put("responseCode", signin.nid);
				mhashmap.put("results", signin);
			
			}catch (Resources.NotFoundException e) {
				e.printStackTrace();
				// Any failure, including a missing "msg" in parseJson, turns into a null result
				// and the failure toast.
				mhashmap=null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap=null;
			}
			return  mhashmap ;
		}
		public Listitem parseJson(String json) throws Exception {
			Listitem o = new Listitem();
			JSONObject jsonobj=new JSONObject(json);
			// Without "code", the item comes back with nid and title untouched.
			if(jsonobj.has("code")){
				if(jsonobj.getInt("code")!=1){
			o.nid=jsonobj.getString("code");
			o.title=jsonobj.getString("msg");
				}else{
					o.nid=jsonobj.getString("code");
					o.title=jsonobj.getString("msg");
					
				}
			}
			return o;	
			}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// Only "0" and "1" show the server message; any other code just dismisses the dialog.
			if (result == null) {
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result.get("responseCode"))) {
				Listitem item=(Listitem) result.get("results");

				Toast.makeText(mContext, item.title, Toast.LENGTH_SHORT).show();
			} else if ("1".equals(result.get("responseCode"))) {
				Listitem item=(Listitem) result.get("results");
				Toast.makeText(mContext, item.title, Toast.LENGTH_SHORT).show();
			}
		
		}
	}
}
