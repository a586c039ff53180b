/*
 * Builds the settings screen. initview creates Volley image loading, wires the click handlers,
 * sums the bytes of files under FileUtils.sdPath for display, and calls islogin. islogin switches
 * between the user and seller sections and shows or hides the avatar, driven by login state stored
 * in PerfHelper. islogin runs again in onResume and after logout, so changes made on the login or
 * edit screens show when this screen returns. onClick sends rows to other activities, some only
 * while the p_user_login flag is set. It also clears stored user keys on logout and, after
 * confirmation, clears image, file and database caches on a worker thread.
 */
package com.tellevan.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tellevan.app.ShareApplication;
import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_activiy.MyDingdanActivity;
import com.tellevan.part_activiy.MyMessageActivity;
import com.tellevan.part_activiy.Seller_Update_OrderActivity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.part_activiy.SimpleBackPage;
import com.tellevan.view.DampView;
import com.utils.FileUtils;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingActivity extends  BaseFragmentActivity  implements View.OnClickListener{
	/**
	 * Created once in initview. The loader draws from the BitmapCache, so the avatar requested in
	 * islogin on each resume can be served from it.
	 */
	private ImageLoader mImageLoader;
    private RequestQueue mQueue;
	
	public SettingActivity me;
	private TextView text_login_out;
	private TextView user_edit;
	/**
	 * Set only in MsgAync.onPostExecute, when the response code is "1".
	 */
	private Listitem items = null;
	private TextView user_login;
	/**
	 * These start as defaults and are overwritten with the tel, version and url values of a record
	 * parsed by MsgAync.
	 */
	String phone="10086";
	String version="";
	String url="";
	private TextView text_size;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.setting);
	    initview();
	}
	/**
	 * Order matters: the queue, the loader, user_edit, user_login and text_login_out must all
	 * exist before islogin runs, because it uses each of them.
	 */
	public void initview(){
		  mQueue=Volley.newRequestQueue(SettingActivity.this);
	      mImageLoader=new ImageLoader(mQueue,new BitmapCache());
		text_login_out=(TextView) this.findViewById(R.id.login_out);
		text_login_out.setOnClickListener(this);
	  	ImageView head_img=(ImageView)this.findViewById(R.id.setting_head_img);
	  	user_head_img=(ImageView)this.findViewById(R.id.setting_user_head_imgs);
	  	DampView mDampView =(DampView)this.findViewById(R.id.setting_dampview);
	  	mDampView.setImageView(head_img);
	  	user_edit=(TextView) this.findViewById(R.id.setting_user_edit);
	  	user_login=(TextView) this.findViewById(R.id.setting_user_nickname);
	  	user_login.setOnClickListener(this);
	  	islogin();
	  	
	  	this.findViewById(R.id.setting_user_edit).setOnClickListener(this);
	  	this.findViewById(R.id.setting_user_nickname).setOnClickListener(this);
	  	// Both row groups send clicks to onClick: the user rows item_1 to item_7 and the seller
	  	// rows s1 to s4. islogin decides which group is visible.
	  	this.findViewById(R.id.setting_item_1).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_2).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_3).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_4).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_5).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_6).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_7).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_s1).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_s2).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_s3).setOnClickListener(this);
	  	this.findViewById(R.id.setting_item_s4).setOnClickListener(this);
	  	// Walks the cache directory recursively and adds each file's length to size, which starts
	  	// at 0 and is read on the next lines.
	  	getFilesInfo(FileUtils.sdPath);
	  	text_size=(TextView) this.findViewById(R.id.text_size);
	  	 // Shows the summed bytes formatted by FileUtils. Clearing the cache later sets this text
	  	 // to 0kb directly instead of counting again.
	  	 text_size.setText(FileUtils.formatFileSize((int)size));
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
	    // Re-applies the login state each time the screen comes back, so a user login, seller
	    // login or profile edit made in another activity shows here.
	    islogin();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}

	/**
	 * Found in initview and used by the logout branch of onClick.
	 */
	ImageView user_head_img;
    public void  islogin(){
    	 // This local hides the field; both point to the same view in the layout.
    	 ImageView user_head_img=(ImageView)this.findViewById(R.id.setting_user_head_imgs);
    	if(PerfHelper.getBooleanData("p_user_login")){//登录
    		user_edit.setVisibility(View.VISIBLE);
    		 user_head_img.setVisibility(View.VISIBLE);
    		 user_login.setText(PerfHelper.getStringData("usernickname"));
    		 user_login.setBackgroundColor(this.getResources().getColor(R.color.color_hei_8));

        	 String icon=PerfHelper.getStringData("usercon");
        	 // Only an icon string longer than ten characters is requested; a null or shorter
        	 // value leaves the avatar as it is. The same value is passed as both the loading and
        	 // the error image.
        	 if(icon!=null &&icon.length()>10){
        		 ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_head_img,
        				 this.getResources().getColor(R.color.color_hei_8), this.getResources().getColor(R.color.color_hei_8));
        				
        		 	mImageLoader.get(icon, listener); 
        	}
        	 text_login_out.setVisibility(View.VISIBLE);
        	 // A usertype of "seller" shows the seller layout and the seller-entry row item_2. Any
        	 // other value shows the user layout and hides that row.
        	 if(PerfHelper.getStringData("usertype").equals("seller")){
        		findViewById(R.id.setting_layout_user).setVisibility(View.GONE);
        		findViewById(R.id.setting_layout_shangjia).setVisibility(View.VISIBLE);
        		findViewById(R.id.setting_item_2).setVisibility(View.VISIBLE); 
        	}else{
        		findViewById(R.id.setting_layout_user).setVisibility(View.VISIBLE);
        		findViewById(R.id.setting_layout_shangjia).setVisibility(View.GONE);
        		findViewById(R.id.setting_item_2).setVisibility(View.GONE);
        	}
    	}else{//未登录
    		// When logged out, row item_2 stays visible for both types, so a seller login can be
    		// started. Logout sets usertype to "", so after logout the user layout is shown.
    		if(PerfHelper.getStringData("usertype").equals("seller")){
        		findViewById(R.id.setting_layout_user).setVisibility(View.GONE);
        		findViewById(R.id.setting_layout_shangjia).setVisibility(View.VISIBLE);
        		findViewById(R.id.setting_item_2).setVisibility(View.VISIBLE); 
        	}else{
        		findViewById(R.id.setting_layout_user).setVisibility(View.VISIBLE);
        		findViewById(R.id.setting_layout_shangjia).setVisibility(View.GONE);
        		findViewById(R.id.setting_item_2).setVisibility(View.VISIBLE);
        	}
    		// Resets the avatar and hides the profile controls. The nickname view becomes the
    		// login button: its text is emptied and it gets the login selector background.
    		user_head_img.setImageResource(R.color.color_hei_8);
    		 user_head_img.setVisibility(View.GONE);
    		 user_edit.setVisibility(View.GONE);
    		 text_login_out.setVisibility(View.GONE);
    		 user_login.setText("");
    		 user_login.setBackgroundResource(R.drawable.setting_user_login_btn_selector);
    	}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_item_3://省钱信息
			// Rows 3, 1, 4 and s4 do nothing unless the login flag is set, and they show no
			// prompt.
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent intent=new Intent();
				intent.setClass(this, SimpleActivity.class);
				Listitem item=new Listitem();
				item.title="setting";
				intent.putExtra("item", item);
				// SimpleActivity picks which page to show from the BUNDLE_KEY_PAGE value. The
				// Listitem passed along has the title "setting".
				intent.putExtra("BUNDLE_KEY_PAGE",SimpleBackPage.YOUHUIJIAN.getValue());
				this.startActivity(intent);
			}
            break;
		case R.id.setting_item_1://我的订单
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent intent = new Intent();
				intent.setClass(this, MyDingdanActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.setting_item_2://我是商家
			Intent sellerLoginIntent = new Intent();
			sellerLoginIntent.setClass(this, Login_dailog_Activity.class);
			// login_type tells Login_dailog_Activity which login to run: "shangjia" here, "user"
			// from the nickname row.
			sellerLoginIntent.putExtra("login_type", "shangjia");
			startActivity(sellerLoginIntent);
			break;
		case R.id.setting_item_4://我的消息
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent mintent = new Intent();
				mintent.setClass(this, MyMessageActivity.class);
				startActivity(mintent);
			}
			break;
		case R.id.setting_item_5://意见反馈
			Intent feedbackIntent=new Intent();
			feedbackIntent.setClass(this, Feedback.class);
			this.startActivity(feedbackIntent);
			break;
		case R.id.login_out://退出
			// Logout clears the stored address, identity and type keys and the login flag, then
			// reruns islogin to switch the layout to its logged-out form.
			PerfHelper.setInfo("userbuildingid", "");
			PerfHelper.setInfo("userbuildingname", "");
			PerfHelper.setInfo("userbusinessid", "");
			PerfHelper.setInfo("userbusinessname", "");
			PerfHelper.setInfo("userfloorid", "");
			PerfHelper.setInfo("userfoorname", "");
			
			PerfHelper.setInfo("p_user_login", false);
			  PerfHelper.setInfo("username", "");
			 PerfHelper.setInfo("useraddressid", "");
			   PerfHelper.setInfo("usersjid", "");
			   PerfHelper.setInfo("userphone", "");
			   PerfHelper.setInfo("usertype", "");
			   user_head_img.setVisibility(View.GONE);
			   islogin();
			break;
		case R.id.setting_user_nickname://默认登录
			// While logged out, tapping the nickname opens the user login; while logged in the tap
			// does nothing.
			if(!PerfHelper.getBooleanData("p_user_login")){
				Intent userLoginIntent = new Intent();
				userLoginIntent.setClass(this, Login_dailog_Activity.class);
				userLoginIntent.putExtra("login_type", "user");
				startActivity(userLoginIntent);
			}
			break;
		case R.id.setting_user_edit://修改信息
			Intent userEditIntent = new Intent();
			userEditIntent.setClass(this, UserMsgEdit.class);
			startActivity(userEditIntent);
			break;
		case R.id.setting_item_s1://送餐单
			Intent sellerMenuIntent = new Intent();
			sellerMenuIntent.setClass(this, Seller_Update_OrderActivity.class);
			startActivity(sellerMenuIntent);
			break;
		case R.id.setting_item_s2://我的提现
			Intent withdrawIntent = new Intent();
			withdrawIntent.setClass(this, SimpleActivity.class);
			Listitem items = new Listitem();
			items.title="setting";
			withdrawIntent.putExtra("item", items);
			withdrawIntent.putExtra("BUNDLE_KEY_PAGE",SimpleBackPage.SJTIXIAN.getValue());
			startActivity(withdrawIntent);
			break;
		case R.id.setting_item_s3://商家订单
			Intent sellerOrdersIntent = new Intent();
			sellerOrdersIntent.setClass(this, SimpleActivity.class);

			sellerOrdersIntent.putExtra("item", new Listitem());
			sellerOrdersIntent.putExtra("BUNDLE_KEY_PAGE",SimpleBackPage.SHANGJIADINGDAN.getValue());
			startActivity(sellerOrdersIntent);
			break;
		case R.id.setting_item_s4:
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent myOrdersIntent = new Intent();
				myOrdersIntent.setClass(this, MyDingdanActivity.class);
				startActivity(myOrdersIntent);
			}
			break;
		case R.id.setting_item_6:
			Intent versionIntent=new Intent();
			versionIntent.setClass(this, Version.class);
			this.startActivity(versionIntent);
            break;
		case R.id.setting_item_7:
			// Asks for confirmation first. The negative button only closes the dialog.
			new AlertDialog.Builder(this)
			.setMessage("是否清除缓存？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProcessDialog(SettingActivity.this,"正在清除缓存...");
					  // The clearing runs on a new thread so file deletion and database work stay
					  // off the UI thread. The only view change, resetting text_size, is posted
					  // through the Utils.h handler instead of being set from this thread.
					  new Thread(){
                          public void run(){
                        	  // Clears in this order: the shared image worker's cache, the files
                        	  // under sdPath, then the database entries.
                        	  ShareApplication.mImageWorker.mImageCache.clearCaches();
      			        	deleteFilesInfo(FileUtils.sdPath);
      			        	DBHelper db=DBHelper.getDBHelper();
      			        	// The statements come from the app_sql_delete string array resource
      			        	// and are passed to deleteall as one array.
      			        	String[] upgrade=getApplicationContext().getResources().getStringArray(R.array.app_sql_delete);
      			        	db.deleteall(upgrade);
                        	  Utils.dismissProcessDialog();
      			        	Utils.showToast("缓存清理完毕");
                              Utils.h.post(new Runnable() {
                                  public void run() {
                                	  // Sets the label only; the size field keeps its earlier
                                	  // total.
                                	  text_size.setText("0kb");
                                  }
                              });
                          }
                      }.start();
				}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				}
				}).show();
			break;
		default:
			break;
		}
	}
	/**
	 * Deletes files depth first but leaves every directory in place, including the one at path. A
	 * path whose listFiles is null is skipped. The boolean result of delete is not checked.
	 */
	public void  deleteFilesInfo( String path ){
		
		File f=new File(path);
		 if (f.listFiles()!=null) {
		 for (File file : f.listFiles()) {
			 if(file.isDirectory()){
				 
				 deleteFilesInfo( file.getAbsolutePath());
				 
			 }else{
				 file.delete();
			 }
		}
		 }
	}
	long size=0;
	 /**
	  * Same walk as deleteFilesInfo, but it adds file lengths to size instead of deleting.
	  * Example: starting from 0, a.jpg of 1024 bytes plus sub/b.dat of 2048 bytes gives 3072.
	  */
	 private void getFilesInfo( String path ){
		
		File f=new File(path);
		 if (f.listFiles()!=null) {
		 for (File file : f.listFiles()) {
			 if(file.isDirectory()){
				 
				  getFilesInfo( file.getAbsolutePath());
				 
			 }else{
				 size+=file.length();
			 }
		}
		 }
	}
	/**
	 * Posts userId, taken from the usernameid key, to the user_center_collect URL. It hands the
	 * parsed record to onPostExecute in a map, under responseCode and results.
	 */
	class MsgAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

		public MsgAync() {
			super();
		}

		/**
		 * 此方法完成耗时操作 包括调用网络接口 在执行execute()的时候 自动开始执行
		 */
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("usernameid")));
			
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
			
				
				String json = MySSLSocketFactory.getinfo(SettingActivity.this.getResources().getString(R.string.user_center_collect), param);
			
				// For a code other than 1, parseJson returns null and reading nid throws. The
				// general catch below then makes the result null.
				Listitem info = parseJson(json);
				mhashmap.put("responseCode", info.nid);
				mhashmap.put("results", info);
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
		 * 此方法用来解析json数据 并组合为一个条目以方便UI使用
		 * 
		 * @param json
		 *            json数据
		 * @return 解析好的条目
		 * @throws Exception
		 */
		public Listitem parseJson(String json) throws Exception {

			JSONObject jsonobj = new JSONObject(json);
			// A code other than 1 gives null, and a reply with no code is treated as success.
			// Every record returned gets nid "1", so any non-null result takes the "1" branch in
			// onPostExecute.
			if (jsonobj.has("code")&&jsonobj.getInt("code") != 1) {
				return null;
			}
			JSONObject obj;
			
			obj = jsonobj.getJSONObject("data");
			Listitem o=new Listitem();
			o.nid="1";
			// Each key is optional. If a read fails, the error is logged and the fields already
			// read are kept.
			try {
				if(obj.has("title")){
					o.title=obj.getString("title");
				}
				if(obj.has("about")){
					o.des=obj.getString("about");
				}
                if(obj.has("tel")){
                    o.other=obj.getString("tel");
				}
				 if(obj.has("version")){
	                    o.other1=obj.getString("version");
					}
				 if(obj.has("url")){
	                    o.other2=obj.getString("url");
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			return o;
		}

		/**
		 * 此方法为获取数据之后 给UI赋值的方法
		 * */
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// 网络连接出现异常
			if (!Utils.isNetworkAvailable(SettingActivity.this)) {
				Utils.showToast(R.string.network_error);
				finish();
				return;
			}
			if (result == null) {
				return;
			}
			if ("0".equals(result.get("responseCode"))) {
				
			} else if ("1".equals(result.get("responseCode"))) {
				items = (Listitem) result.get("results");
				phone=items.other;
				version=items.other1;
				url=items.other2;
			}
		}
	}
	
	
	
}
