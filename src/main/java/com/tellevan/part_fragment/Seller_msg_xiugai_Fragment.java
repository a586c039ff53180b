/*
 * Provides a form that adds a new commodity or edits an existing one. findview loads the type list
 * from the local "types" table and, when the arguments carry an "item", fills the fields and
 * switches to edit mode, which adds the commodity id to requests. The icon lets the user pick a
 * gallery image or take a photo; onActivityResult keeps that one file path in pathlist and
 * previews it. On submit, a chosen picture goes out as a multipart upload whose result arrives in
 * onUploadDone. Without a picture, a plain form post runs, its reply is parsed by parseJson_jine,
 * and the outcome is routed through mHandler.
 */
package com.tellevan.part_fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.CommodityMsg;
import com.tellevan.entity.Types;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.tellevan.ui.MainActivity;
import com.utils.PerfHelper;
import com.volley.msg.BitMapUtil;
import com.volley.msg.ImageTools;
import com.volley.msg.PictureUtil;
import com.volley.msg.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Seller_msg_xiugai_Fragment extends Fragment implements View.OnClickListener,UploadUtil.OnUploadProcessListener {
	Context mContext;
	public static int deviceWidth;
	public View mLoading_hasdate;
	public View mLoading;
	public BaseFragment.ListAdapter mlistAdapter;
	public View mLoading_nodate;
	public SwipeListView mSwipeListView;
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	/**
	 * Request codes for startActivityForResult. NONE is compared with the result code, and 0 is
	 * Activity.RESULT_CANCELED.
	 */
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTORESULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	public static final int PHOTOZOOM = 2;
	/**
	 * Holds the camera file name between the capture request and onActivityResult, which rebuilds
	 * the same path from it.
	 */
	String ImageName;
	/**
	 * Every message first dismisses the progress dialog. Message 1001 toasts msgs and closes the
	 * activity, and 1004 only toasts msgs; both are sent from the form-post callbacks after msgs
	 * has been set.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Utils.dismissProcessDialog();
			switch (msg.what) {
			case 1001:
				Utils.showToast(msgs);
				getActivity().finish();
				break;
			case 1004:
				Utils.showToast(msgs);
				break;
				
			}

		};
	};
	public static final int CITYNO = 101;
	public static final int BEIZHU = 102;
	LinearLayout containers ;
	/**
	 * The same flow as the read-only seller fragment: restore the commodity from saved state,
	 * inflate once, and re-wrap main_view in a new container on each call.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup view,Bundle savedInstanceState) {		
		if (commodity == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT + getId())) {
			commodity = (CommodityMsg) savedInstanceState.getSerializable(KEY_CONTENT + getId());
		}
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.seller_add_menu, null);
			mContext = inflater.getContext();
			containers =new LinearLayout(getActivity());
			containers.addView(main_view);
			findview();
		}else {
			if(containers != null)
			{
					containers.removeAllViews();
			}
			containers =new LinearLayout(getActivity());
			containers.addView(main_view);
			
		}
		
		return containers;
	}
	TextView title,price;
	ImageView icon;
	TextView shuliang,type;
	View main_view;
	UploadUtil uploadUtil;
	public void findview()
	{
		// UploadUtil is obtained through getInstance, and this fragment registers as its listener
		// so the multipart result reaches onUploadDone.
		uploadUtil  = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		Bundle bundle = getArguments(); 
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(100)).build();
		imageLoader = ImageLoader.getInstance();
		types_item = new ArrayList<Types>();
		pathlist = new ArrayList<String>();
		 // names is built to match types_item index for index, so the index the type dialog
		 // returns picks the same Types entry. If select throws, types_item stays the empty list
		 // and names stays null.
		 try {
			types_item =   DBHelper.getDBHelper().select("types",
		    		  Types.class, "id!='-1'", 0, 1000);
		    int size  = types_item.size();
		    names = new String[types_item.size()];
		     for(int i=0;i<size;i++){
		    	 names[i] = types_item.get(i).name;
		     }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		main_view.findViewById(R.id.login_out).setOnClickListener(this);
		
		title = ((EditText)main_view.findViewById(R.id.listitem_name));
		price = (EditText)main_view.findViewById(R.id.listitem_jiage);
		icon = (ImageView)main_view.findViewById(R.id.listitem_icon);
		type = (TextView)main_view.findViewById(R.id.listitem_type);
		shuliang = (TextView)main_view.findViewById(R.id.listitem_shuliang);
		
		
		// Edit mode. type_which comes from parseInt of commodity.type, so a non-numeric type
		// throws here. The logo loads only when its URL is longer than five characters, and the
		// type label is found by matching ids against the loaded list.
		if(bundle != null && bundle.getSerializable("item") != null)
		{
				is_upload = true;
				commodity = (CommodityMsg) bundle.getSerializable("item");
				title.setText(commodity.title);
				price.setText(commodity.newPrice);
				type_which = Integer.parseInt(commodity.type);
				if(commodity.logo.length()>5)
				imageLoader.displayImage(commodity.logo,
		        		icon, options);
				shuliang.setText(commodity.surplus);
				
				int size =types_item.size();
				for(int i=0;i<size;i++){
					if(types_item.get(i).id.equals(commodity.type))
					{
						type.setText(types_item.get(i).name);
					}
				}
				
		}else {
			is_upload = false;
		}
		type.setOnClickListener(this);
		icon.setOnClickListener(this);
		
	
		
	}
	/**
	 * Set to true in edit mode; both submit paths then add the commodity id.
	 */
	boolean is_upload = true;
	public Seller_msg_xiugai_Fragment() {
	
	}
	private static final String KEY_CONTENT = "Part2ListFragment:parttype";
	private CommodityMsg commodity;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_CONTENT + getId(), commodity);
		super.onSaveInstanceState(outState);
	}
	String msgs = "";
	ArrayList<String> pathlist = null;
	/**
	 * Sent as typeId when the user never opens the type dialog.
	 */
	int type_which = 1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// For the camera, EXTRA_OUTPUT makes it write to a file in the cache directory on external
		// storage. The file name is kept in ImageName so onActivityResult can find that file.
		case R.id.listitem_icon:
			new AlertDialog.Builder(getActivity()).setIcon(null).setMessage("选择图片").setPositiveButton("相册", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent = new Intent(Intent.ACTION_PICK,null);
                	 intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
                	 startActivityForResult(intent, PHOTOZOOM);
                }
            }).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	ImageName = MainActivity.getStringToday() + ".jpg";
                	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment 
      		                .getExternalStorageDirectory()+ "/"+getResources().getString(R.string.cache_dir)+"/", ImageName)));  
                	startActivityForResult(intent,PHOTOGRAPH);
                }
            }).create().show();
			
			break;
		case R.id.login_out:
			// with a chosen picture, upload it as multipart along with the fields; otherwise post the fields only
			if(pathlist!=null && pathlist.size()>0)
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", title.getText().toString());
				map.put("newPrice", price.getText().toString());
				map.put("typeId",type_which+"");
				map.put("surplus",shuliang.getText().toString());
				map.put("sellerId",PerfHelper.getStringData("userroom"));
				// The signature is an MD5 of title, typeId and sellerId in that order plus a key.
				// Price and surplus are not part of it, and the plain-post path builds the same
				// string.
				map.put("sign", MD5.MD5Encode("title="+title.getText().toString()+"&typeId="+type_which+"&sellerId="+PerfHelper.getStringData("userroom")+"&key=YOUR_SIGN_KEY"));
				if(is_upload)
				{
					map.put("id", commodity.id);
				}
				String fileKey = "file";
				Utils.showProcessDialog(mContext,"正在上传...");
				// This returns before the server replies; the reply arrives in onUploadDone, which
				// dismisses the dialog.
				uploadUtil.uploadFile( pathlist, fileKey,mContext.getResources().getString(R.string.pyxx_songcan_seller_update_oder), map);
			}else {
				Utils.showProcessDialog(mContext,"正在上传...");
				RequestParams params = new RequestParams();
				params.put("sellerId",PerfHelper.getStringData("userroom"));
				params.put("title", title.getText().toString());
				params.put("newPrice",price.getText().toString());
				params.put("typeId",type_which+"");
				params.put("surplus",shuliang.getText().toString());
				if(is_upload)
				{
					params.put("id", commodity.id);
				}
				params.put("sign", MD5.MD5Encode("title="+title.getText().toString()+"&typeId="+type_which+"&sellerId="+PerfHelper.getStringData("userroom")+"&key=YOUR_SIGN_KEY"));
				// The typed parseResponse yields null, so onSuccess works only with the raw text.
				MySSLSocketFactory.http_post_json(getResources().getString(R.string.pyxx_songcan_seller_update_oder), params,
						new BaseJsonHttpResponseHandler<String>(){

							@Override
							protected String parseResponse(String rawJsonData,
									boolean isFailure) throws Throwable {
								return null;
							}
							@Override
							public void onSuccess(final int statusCode,
									final Header[] headers,
									final String rawJsonResponse,
									final String response) {
								try {
									// Straight single quotes are swapped for ‘ before parsing. A
									// parse error, including a reply without "msg", sets the
									// generic failure text.
									boolean is  = parseJson_jine(rawJsonResponse.replaceAll("'", "‘"));
									if(is)
									{
										mHandler.sendEmptyMessage(1001);
									}else {
										mHandler.sendEmptyMessage(1004);
									}
								} catch (Exception e) {
									e.printStackTrace();
									msgs = "操作失败";
									mHandler.sendEmptyMessage(1004);
								}
								
							}
							@Override
							public void onFailure(final int statusCode,
									final Header[] headers, final Throwable throwable,
									final String rawJsonData, final String response) {
					
								mHandler.sendEmptyMessage(1004);
							}
				});
				
			}
			break;
		case R.id.listitem_type:
			// The index which selects from types_item, the same order as names, and its id becomes
			// the typeId of the next submit.
			new AlertDialog.Builder(getActivity()).setTitle("类型").setItems(names, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	type.setText(types_item.get(which).name);
			    	type_which = Integer.parseInt(types_item.get(which).id);
			    }
			}).setNegativeButton("取消", null).show();
			
			break;

		default:
			break;
		}
	}
	ArrayList<Types> types_item;
	String[] names;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or camera returns 0 and is ignored entirely.
		if (resultCode != NONE) {
			switch (requestCode) {
			case PHOTOGRAPH:
				File picture = new File(Environment
						.getExternalStorageDirectory()+"/"+getResources().getString(
								R.string.cache_dir)+"/"+ ImageName);
				
				// The path is rebuilt from ImageName; a missing file means nothing was captured,
				// and the old picture is kept.
				if (picture.isFile()) {
			
					Utils.showProcessDialog(getActivity(),"正在处理,请稍等...");
					final String  file = picture.getPath();
					new Thread(){
						public void run()
						{
							// The Runnable is posted to mHandler at once, so the 480x800 decode
							// and preview run on mHandler's thread. Clearing pathlist first means
							// only the latest image is ever uploaded.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Utils.dismissProcessDialog();
									pathlist.clear();
									pathlist.add(file);
									Bitmap   bm = BitMapUtil.getBitmap(file, 480, 800);
									icon.setImageBitmap(bm);

			
								}
							});
							
						}
					}.start();
					
				}
				break;
			case PHOTOZOOM:
				if (data != null) {
						// The gallery image is decoded before the thread starts, and the
						// compression and file save run on the background thread. Only the path of
						// the saved copy goes into pathlist.
						final Bitmap photo = ImageTools.getBitmapFromUri(data.getData());
						Utils.showProcessDialog(getActivity(),"正在处理,请稍等...");
						new Thread(){
							public void run()
							{
								// compress the picked image and save it to a file for upload
								final String  file_z = PictureUtil.saveMyBitmap(
										"/"+MainActivity.getStringToday()+".jpg", 
										PictureUtil.comp(photo)).getPath();
								mHandler.post(new Runnable() {
								@Override
								public void run() {
									Utils.dismissProcessDialog();
									pathlist.clear();
									pathlist.add(file_z);
									Bitmap   bm = BitMapUtil.getBitmap(file_z, 480, 800);
									icon.setImageBitmap(bm);

			
								}
								});
							}
						}.start();

				}
				break;
			case PHOTORESULT:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	

	@Override
	public void onUploadDone(int responseCode, String message) {
		Utils.dismissProcessDialog();
		try {
			JSONObject json = new JSONObject(message);
			if(json.has("code")){
				String code = json.getString("code");
				if(code.equals("1")){
					Utils.showToast("操作成功");
					getActivity().finish();
				}else {
					String msg = json.getString("msg");
					if(msg.indexOf("200")>-1){
						Utils.showToast("图片限制小于200K，请从新选择");
					}else {
						Utils.showToast(msg);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showToast("操作失败");
		}
	}


	/**
	 * These progress callbacks are required by the listener interface; they do nothing here.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
		
	}

	/**
	 * Returns true only when "code" reads as the integer 1. For example, {"code":1,"msg":"ok"}
	 * gives true with msgs "ok", while code 0 gives false with msgs set from "msg". A reply
	 * without "code" gives false and leaves msgs unchanged.
	 */
	public boolean parseJson_jine(String json) throws Exception {
		boolean success = false;
		if (ShareApplication.debug) {
			System.out.println("JSIN:" + json);
		}
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code != 1) {
				msgs = jsonobj.getString("msg");
				success = false;
			} else {
				msgs = jsonobj.getString("msg");
				success = true;
			}
		}
		return success;
	}
}
