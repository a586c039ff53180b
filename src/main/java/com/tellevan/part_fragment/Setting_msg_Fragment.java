/*
 * Builds the account and settings screen: the settings layout is inflated once, kept, and every
 * row is wired to one click handler that opens order, coupon, prize, message, feedback, version,
 * login and seller pages. Login state, user type, name and avatar URL are read from PerfHelper
 * preferences, and islogin() applies them to the view on creation, on every resume and after
 * logout, switching between the user and seller sections. The cache size label is summed once from
 * files under FileUtils.sdPath. Clearing the cache runs on a worker thread that empties the image
 * cache, those files and database tables before resetting the label.
 */
package com.tellevan.part_fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_activiy.MyDingdanActivity;
import com.tellevan.part_activiy.MyMessageActivity;
import com.tellevan.part_activiy.Seller_Update_OrderActivity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.part_activiy.SimpleBackPage;
import com.tellevan.setting.Feedback;
import com.tellevan.setting.UserMsgEdit;
import com.tellevan.setting.Version;
import com.tellevan.view.DampView;
import com.utils.FileUtils;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;

import java.io.File;

public class Setting_msg_Fragment extends Fragment implements View.OnClickListener {
	ImageView icon;
	TextView brief;
	TextView notice;
	TextView money;
	TextView des;
	TextView title;
	TextView address;
	TextView time;
	TextView get_time;
	private Listitem items = null;

	/**
	 * Prefix of the saved-state key; getId() is appended so fragments in different containers keep
	 * separate entries.
	 */
	private static final String KEY_CONTENT = "Part2ListFragment:parttype";
	Context mContext;
	LinearLayout containers;
	/**
	 * Inflated once and kept for the fragment's lifetime; onCreateView reuses it on later calls
	 * instead of inflating again.
	 */
	View main_view;
	private String parttype;
	/**
	 * Running byte total filled by getFilesInfo; it is never reset, so it holds one full total
	 * because findview runs once per instance.
	 */
	long size = 0;
	private TextView text_login_out;
	public static int deviceWidth = 0;
	private TextView text_size;
	private RequestQueue mQueue;
	private TextView user_edit;
	private TextView user_login;
	private ImageLoader mImageLoader;
	ImageView user_head_img ;
	/**
	 * Sets parttype on the instance rather than through arguments; onSaveInstanceState stores it
	 * so onCreateView can restore it after re-creation.
	 */
	public static Setting_msg_Fragment newInstance(String param) {
		Setting_msg_Fragment tf = new Setting_msg_Fragment();
		tf.init(param);

		return tf;
	}

	public void init(String type) {
		this.parttype = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored with putSerializable but read back with getString, which works because the value
		// is a String.
		outState.putSerializable(KEY_CONTENT + getId(), parttype);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {

		// Restores only when parttype is still null, so a value set by newInstance is never
		// overwritten by saved state.
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT + getId())) {
			parttype = savedInstanceState.getString(KEY_CONTENT + getId());
		}

		// On the first call the view is inflated and its views looked up; on later calls main_view
		// and its listeners are reused as they are.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.setting, null);
			mContext = inflater.getContext();

			// main_view is wrapped in a new LinearLayout instead of being returned directly, so it
			// can be moved to a fresh parent each time.
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			findview();
		} else {
			// main_view still belongs to the old container; it must be removed first because a
			// View that has a parent cannot be added to another one.
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}

		return containers;
	}

	public void findview() {

		// The request queue and bitmap cache back the avatar download in islogin(), so they must
		// exist before islogin() runs below.
		mQueue = Volley.newRequestQueue(mContext);
		mImageLoader = new ImageLoader(mQueue,new BitmapCache());
		text_login_out = (TextView) main_view.findViewById(R.id.login_out);
		text_login_out.setOnClickListener(this);
		
		ImageView head_img = (ImageView) main_view
				.findViewById(R.id.setting_head_img);
		user_head_img = (ImageView) main_view
				.findViewById(R.id.setting_user_head_imgs);
		DampView mDampView = (DampView) main_view
				.findViewById(R.id.setting_dampview);
		// Gives DampView the header image it works on.
		mDampView.setImageView(head_img);
		user_edit = (TextView) main_view.findViewById(R.id.setting_user_edit);
		user_login = (TextView) main_view
				.findViewById(R.id.setting_user_nickname);
		user_login.setOnClickListener(this);
		// Runs only after user_login, user_edit and text_login_out have been found, because
		// islogin() uses all three.
		islogin();
		
		main_view.findViewById(R.id.setting_user_edit).setOnClickListener(this);
		main_view.findViewById(R.id.setting_user_nickname).setOnClickListener(this);
		 
		main_view.findViewById(R.id.setting_item_1).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_2).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_3).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_4).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_5).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_6).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_7).setOnClickListener(this);
		
		
		main_view.findViewById(R.id.setting_item_s1).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_s2).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_s3).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_s4).setOnClickListener(this);
		
		
		main_view.findViewById(R.id.setting_item_jiangping).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_jiangping_sj).setOnClickListener(this);
		main_view.findViewById(R.id.setting_item_3_sj).setOnClickListener(this);
		// Sums file sizes under the cache directory into size before the label shows it; for
		// example files of 1024 and 2048 bytes leave size at 3072, which is cast to int for
		// formatFileSize.
		getFilesInfo(FileUtils.sdPath);
		text_size = (TextView) main_view.findViewById(R.id.text_size);
		text_size.setText(FileUtils.formatFileSize((int) size));
		
	}

	@Override
	public void onClick(View v) {
		// One handler serves every row. Rows guarded by p_user_login do nothing while logged out;
		// item_2, item_5, item_6, item_7, the user edit row and most seller rows open regardless.
		switch (v.getId()) {
		case R.id.setting_item_1:
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent intent=new Intent();
				intent.setClass(mContext, MyDingdanActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.setting_item_2:
			Intent sellerLoginIntent=new Intent();
			sellerLoginIntent.setClass(mContext, Login_dailog_Activity.class);
			// login_type tells the login dialog which account kind to sign in: shangjia here, user
			// for the nickname row.
			sellerLoginIntent.putExtra("login_type", "shangjia");
			startActivity(sellerLoginIntent);
			
			break;
		case R.id.setting_item_3:
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent intent=new Intent();
				intent.setClass(mContext, SimpleActivity.class);
				Listitem item=new Listitem();
				item.title="setting";
				intent.putExtra("item", item);
				// SimpleActivity picks its page from the BUNDLE_KEY_PAGE value, and the Listitem
				// titled setting goes with it as the item extra.
				intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.YOUHUIJIAN.getValue());
				startActivity(intent);
			}
			break;
		
		case R.id.setting_item_4:
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent intent=new Intent();
				intent.setClass(mContext, MyMessageActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.setting_item_5:
			Intent intent=new Intent();
			intent.setClass(mContext, Feedback.class);
			startActivity(intent);
			break;
		// Logout blanks the stored profile fields and sets p_user_login to false, then islogin()
		// redraws the logged-out layout; because usertype is also blanked, the user section rather
		// than the seller section is shown afterwards.
		case R.id.login_out:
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
    		PerfHelper.setInfo("usercon", "");
    		PerfHelper.setInfo("usertype","");
    		
    		user_head_img.setVisibility(View.GONE);
    		islogin();
			break;
		case R.id.setting_user_nickname:
			// The nickname text opens the user login only while logged out; when logged in it
			// shows the name and a tap does nothing.
			if(!PerfHelper.getBooleanData("p_user_login")){
				Intent userLoginIntent=new Intent();
				userLoginIntent.setClass(mContext, Login_dailog_Activity.class);
				userLoginIntent.putExtra("login_type", "user");
				startActivity(userLoginIntent);
			}
			break;
		case R.id.setting_user_edit:
			Intent userEditIntent=new Intent();
			userEditIntent.setClass(mContext, UserMsgEdit.class);
			startActivity(userEditIntent);
			
			break;
		case R.id.setting_item_jiangping:
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent prizeIntent=new Intent();
				prizeIntent.setClass(mContext, SimpleActivity.class);
				// Unlike the coupon pages, this page gets no item extra.
				prizeIntent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.USERJIANGHAO.getValue());
				startActivity(prizeIntent);
			}
		
			break;
		///商家
		case R.id.setting_item_s1:
			Intent sellerMenuIntent=new Intent();
			sellerMenuIntent.setClass(mContext, Seller_Update_OrderActivity.class);
		
			startActivity(sellerMenuIntent);
			break;
	
		case R.id.setting_item_s2:
			Intent withdrawIntent=new Intent();
			withdrawIntent.setClass(mContext, SimpleActivity.class);
			Listitem items=new Listitem();
			items.title="setting";
			withdrawIntent.putExtra("item", items);
			withdrawIntent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.SJTIXIAN.getValue());
			startActivity(withdrawIntent);
			break;
		case R.id.setting_item_s3:
			Intent sellerOrdersIntent=new Intent();
			sellerOrdersIntent.setClass(mContext, SimpleActivity.class);
			// Here the item extra is an empty Listitem with no title set.
			sellerOrdersIntent.putExtra("item", new Listitem());
			sellerOrdersIntent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.SHANGJIADINGDAN.getValue());
			startActivity(sellerOrdersIntent);
			break;
		case R.id.setting_item_s4:
			if(PerfHelper.getBooleanData("p_user_login")){
				Intent myOrdersIntent=new Intent();
				myOrdersIntent.setClass(mContext, MyDingdanActivity.class);
				startActivity(myOrdersIntent);
			}
				break;
		case R.id.setting_item_3_sj:
			Intent couponIntent=new Intent();
			couponIntent.setClass(mContext, SimpleActivity.class);
			Listitem itemb=new Listitem();
			itemb.title="setting";
			couponIntent.putExtra("item", itemb);
			couponIntent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.YOUHUIJIAN.getValue());
			startActivity(couponIntent);
			break;
			
		case R.id.setting_item_jiangping_sj:
			Intent sellerPrizeIntent=new Intent();
			sellerPrizeIntent.setClass(mContext, SimpleActivity.class);
			sellerPrizeIntent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.USERJIANGHAO.getValue());
			startActivity(sellerPrizeIntent);
			break;
	
		case R.id.setting_item_6:
			Intent versionIntent=new Intent();
			versionIntent.setClass(mContext, Version.class);
			startActivity(versionIntent);
			break;
		case R.id.setting_item_7:

			// Asks for confirmation first; the negative button only closes the dialog.
			new AlertDialog.Builder(mContext)
					.setMessage("是否清除缓存？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Utils.showProcessDialog(mContext,
											"正在清除缓存...");
									// Clearing runs off the UI thread because it walks the file
									// tree and deletes database rows; only the label update is
									// posted back through Utils.h.
									new Thread() {
										@Override
										public void run() {

											ShareApplication.mImageWorker.mImageCache
													.clearCaches();
											deleteFilesInfo(FileUtils.sdPath);
											DBHelper db = DBHelper.getDBHelper();
											String[] upgrade = mContext
													.getResources()
													.getStringArray(
															R.array.app_sql_delete);
											// The SQL statements that are run come from the
											// app_sql_delete string array resource.
											db.deleteall(upgrade);
											Utils.dismissProcessDialog();
											Utils.showToast("缓存清理完毕");
											Utils.h.post(new Runnable() {

												@Override
												public void run() {
													// The label is set to 0kb without recounting; the
													// size field keeps its old total.
													text_size.setText("0kb");
												}
											});
										}
									}.start();
								}
							})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

			break;
		default:
			break;
		}
	}

	/**
	 * Recursively deletes every file under the path, leaving the directories themselves in place.
	 * A path that is missing or is not a directory makes listFiles() return null, so nothing
	 * happens.
	 */
	public void deleteFilesInfo(String str) {
		File file1 = new File(str);

		if (file1.listFiles() != null) {
			for (File file2 : file1.listFiles()) {
				if (file2.isDirectory()) {
					deleteFilesInfo(file2.getAbsolutePath());
				} else {
					file2.delete();
				}
			}
		}
	}

	/**
	 * Walks the tree the same way as deleteFilesInfo but adds each file's length to size instead
	 * of deleting it; a missing path adds nothing.
	 */
	private void getFilesInfo(String str) {
		File file1 = new File(str);

		if (file1.listFiles() != null) {
			for (File file2 : file1.listFiles()) {
				if (file2.isDirectory()) {
					getFilesInfo(file2.getAbsolutePath());
				} else {
					size = size + file2.length();
				}
			}
		}
	}

	/**
	 * Reapplies the login state on every resume, so returning from the login or edit screens shows
	 * the new name and avatar.
	 */
	@Override
	public void onResume() {
		super.onResume();
		islogin();
	}

	/**
	 * Visibility depends on p_user_login and usertype. The seller type shows the seller section
	 * and item_2 whether logged in or not; other types show the user section, with item_2 hidden
	 * only while logged in.
	 */
	public void islogin(){
		
		 ImageView user_head_img=(ImageView) main_view.findViewById(R.id.setting_user_head_imgs);
		
		if(PerfHelper.getBooleanData("p_user_login")){
			// A seller is shown the shop name and any other type the nickname.
			if(PerfHelper.getStringData("usertype").equals("seller")){
				user_login.setText(PerfHelper.getStringData("usersjname"));
			}else{
				user_login.setText(PerfHelper.getStringData("usernickname"));
			}
			
			user_edit.setVisibility(View.VISIBLE);
			user_head_img.setVisibility(View.VISIBLE);
			user_login.setBackgroundColor(getResources().getColor(R.color.color_hei_8));
			
			String icon=PerfHelper.getStringData("usercon");
			// Only URLs longer than 10 characters are fetched; the color_hei_8 color is used for
			// both the loading and the error placeholder.
			if(icon!=null&&icon.length()>10){
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_head_img, getResources().getColor(R.color.color_hei_8),getResources().getColor(R.color.color_hei_8));
				mImageLoader.get(icon, listener);
			}
			
			text_login_out.setVisibility(View.VISIBLE);
			
			if(PerfHelper.getStringData("usertype").equals("seller")){
				main_view.findViewById(R.id.setting_layout_user).setVisibility(View.GONE);
				main_view.findViewById(R.id.setting_layout_shangjia).setVisibility(View.VISIBLE);
				main_view.findViewById(R.id.setting_item_2).setVisibility(View.VISIBLE);
			}else{
				main_view.findViewById(R.id.setting_layout_user).setVisibility(View.VISIBLE);
				main_view.findViewById(R.id.setting_layout_shangjia).setVisibility(View.GONE);
				main_view.findViewById(R.id.setting_item_2).setVisibility(View.GONE);
			}
			
		}else{
			//未登录
			if(PerfHelper.getStringData("usertype").equals("seller")){
				main_view.findViewById(R.id.setting_layout_user).setVisibility(View.GONE);
				main_view.findViewById(R.id.setting_layout_shangjia).setVisibility(View.VISIBLE);
				main_view.findViewById(R.id.setting_item_2).setVisibility(View.VISIBLE);
			}else{
				main_view.findViewById(R.id.setting_layout_user).setVisibility(View.VISIBLE);
				main_view.findViewById(R.id.setting_layout_shangjia).setVisibility(View.GONE);
				main_view.findViewById(R.id.setting_item_2).setVisibility(View.VISIBLE);
			}
			 
			 // Resets the avatar to the plain color so the previous user's picture does not
			 // reappear the next time it is shown.
			 user_head_img.setImageResource(R.color.color_hei_8);
			 user_head_img.setVisibility(View.GONE);
			 user_edit.setVisibility(View.GONE);
			 text_login_out.setVisibility(View.GONE);
			 user_login.setText("");
			 user_login.setBackgroundResource(R.drawable.setting_user_login_btn_selector); 
		}
	}
	
}
