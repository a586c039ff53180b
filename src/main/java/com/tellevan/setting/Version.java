/*
 * Displays the About screen with the installed version and two actions: one checks the server for
 * a newer release, the other opens a fixed agreement page in ArticleActivityWeb. The check runs
 * GetUpdateMsgAync, which posts the platform, parses the reply into a Listitem and, back on the UI
 * thread, compares the returned version string with the installed one to offer a browser download
 * or report that the app is current.
 */
package com.tellevan.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.ArticleActivityWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Version extends BaseActivity implements View.OnClickListener {
	TextView t_mail, t_uid,t_aid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_st_version);
		t_version = (TextView) findViewById(R.id.version_code);
		// The version shown is ShareApplication.getVersion() with a "V" prefix.
		t_version.setText("V"+ ShareApplication.getVersion());
		this.findViewById(R.id.title_back_view).setOnClickListener(this);
		this.findViewById(R.id.item1).setOnClickListener(this);
		this.findViewById(R.id.item2).setOnClickListener(this);
		TextView t = (TextView )findViewById(R.id.title_title);
		t.setText("关于");
	}
	View actionbar_title;
	TextView t_version,t_version_des;
	String version = "",url = "";
	public void showTime(View v){
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_view:
				this.finish();
				break;
			case R.id.item1:
				// The progress dialog opened here is closed in GetUpdateMsgAync.onPostExecute,
				// whatever the result.
				Utils.showProcessDialog(this, "正在更新");
				new GetUpdateMsgAync().execute();
				break;
			case R.id.item2:
				Intent intent = new Intent();
				Listitem item = new Listitem();
				// ArticleActivityWeb receives the page address in the Listitem's other1 field.
				item.other1 = "http://www.app-site.example:8888/dishes/eula.html";
				intent.putExtra("item", item);
				intent.setClass(this, ArticleActivityWeb.class);
				this.startActivity(intent);
				break;
			default:
		}
	}
	class GetUpdateMsgAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// Only the platform is sent; the reply carries the newest version and its download
			// address.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("platform","android"));
			HashMap<String, Object> mhashmap = new HashMap<>();
			try {
				String json = MySSLSocketFactory.getinfo(Version.this.getResources().getString(R.string.pyxx_songcan_getupdate), param);
				if (ShareApplication.debug) {
					System.out.println("版本更新返回:" + json);
				}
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
		 * Returns null for any code other than 1. The caller's update.nid then throws, and that is
		 * caught as a null result.
		 */
		public Listitem parseJson(String json) throws Exception {
			JSONObject jsonobj =new JSONObject(json);
			Listitem o = null;
			// A reply without "code" is read as success and goes on to require the "data" object.
			if(jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				if(code!=1){
					return null;
				}
			}

			JSONObject obj = jsonobj.getJSONObject("data");
			o = new Listitem();
			// nid is fixed at "1", so every reply that parses reaches the "1" branch of
			// onPostExecute.
			o.nid = "1";
			// A field that fails to read leaves later fields unset, and the partly filled item is
			// still returned.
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

		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// The network check runs after the request has finished; when offline the activity is
			// closed rather than showing a result.
			if(!Utils.isNetworkAvailable(Version.this)){
				Utils.showToast(R.string.network_error);
				Version.this.finish();
				return;
			}
			// A null result, from an error or a non-1 code, shows nothing after the dialog closes.
			if (result == null) {
			} else {
				if ("0".equals(result.get("responseCode"))) {
					
				} else if ("1".equals(result.get("responseCode"))) {
					final Listitem update =(Listitem)result.get("results");
					// An update is offered when the server version differs in any way from the
					// installed string and is not the text "null", which org.json's getString
					// returns for a JSON null.
					if(!ShareApplication.getVersion().equals(update.title)&&!update.title.equals("null")){
						AlertDialog dialog = new AlertDialog.Builder(Version.this).setIcon(null)
								.setMessage("检测有更新，是否更新")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int whichButton) {
										// The download address opens through ACTION_VIEW; if no
										// app can handle it, startActivity throws and a toast is
										// shown instead.
										Uri uri = Uri.parse(update.des);
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										try {
											Version.this.startActivity(it);
										} catch (Exception e) {
											Utils.showToast("请安装浏览器");
											e.printStackTrace();
										}
									}
								})
								.setNegativeButton("否", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int whichButton) {

									}
								}).create();
						dialog.show();
					}else {
						Utils.showToast("你现在是最新版本");
					}
				}
			}
		}
	}
	@Override
	public void things(View v) {
	}
}
