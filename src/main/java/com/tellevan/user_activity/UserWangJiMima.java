/*
 * Runs a sign-in form with a user-name field and a password field, whose only wired control is the
 * title bar's right button. That button checks both fields for blanks, shows a progress dialog and
 * starts CurrentAync. The task builds userName and password pairs, parses a JSON reply into a
 * Listitem off the UI thread, and passes it to onPostExecute in a map. onPostExecute checks the
 * network first and closes the screen if there is none. Otherwise a "1" code stores the user's
 * name, id and phone in PerfHelper, marks the user logged in and opens MainActivity.
 */
package com.tellevan.user_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevan.app.ShareApplication;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.ui.MainActivity;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserWangJiMima extends Activity implements View.OnClickListener {
	private TextView mButtonLogin,
	mButtonReturn, mButtonRegister;
	private EditText edit_userName,edit_userPwd;
	private AlertDialog mAlertDialog = null;
	private String isGeren ="0";
	private TextView rixian,mimawangji;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_wangjimima);
		initView();
		((TextView) findViewById(R.id.title_title)).setText("找回密码");
	}

	private void initView() {
		mButtonReturn = (TextView)findViewById(R.id.title_back);
		edit_userName = (EditText) findViewById(R.id.editt_user_phone);
		edit_userPwd = (EditText) findViewById(R.id.editt_user_password);
		findViewById(R.id.title_btn_right).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_right:
				//登录操作
				if(edit_userName.getText().toString().trim().equals("") || edit_userPwd.getText().toString().trim().equals("")){
					Utils.showToast("账号或者密码不能为空");
				}else{
					Utils.showProcessDialog(UserWangJiMima.this, "正在登录...");
					new CurrentAync().execute();
				}
				break;
			default:
				break;
		}
	}
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

		public CurrentAync() {
			super();
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			BasicNameValuePair mPair01 = new BasicNameValuePair("userName",
					edit_userName.getText().toString());
			BasicNameValuePair mPair02 = new BasicNameValuePair("password",
					edit_userPwd.getText().toString());

			param.add(mPair01);
			param.add(mPair02);
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			String json = null;
			try {
				if (ShareApplication.debug)
					System.out.println("用户登录返回:" + json);
				// Any exception becomes a null result and the "请求失败" toast. This includes a null
				// return from parseJson, which makes login.nid throw.
				Listitem login = parseJson(json);
				mhashmap.put("responseCode", login.nid);
				mhashmap.put("results", login);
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
		 * A "code" other than 1 returns null. With code 1 or no code, the "user" object must
		 * exist, or getJSONObject throws. E.g. {"code":1,"user":{"userid":"7","nick":"A"}} gives
		 * nid "1", author "7" and title "A", and leaves the other fields unset.
		 */
		public Listitem parseJson(String json) throws Exception {
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code") ==1) {
				} else {
					return null;
				}
			}
			JSONObject obj = jsonobj.getJSONObject("user");
			Listitem o = new Listitem();
			o.nid = "1";
			// Each field is optional. If a read fails, copying stops there, but the partly filled
			// item is still returned with nid "1".
			try {
				if (obj.has("userid")) {
					o.author = obj.getString("userid");
				}
				if (obj.has("introduce")) {
					o.des = obj.getString("introduce");
				}
				if (obj.has("job")) {
					o.level = obj.getString("job");
				}
				if (obj.has("nick")) {
					o.title = obj.getString("nick");
				}
				if (obj.has("icon")) {
					o.icon = obj.getString("icon");
				}
				if (obj.has("tel")) {
					o.phone = obj.getString("tel");
				}
				if (obj.has("city")) {
					o.other = obj.getString("city");
				}
				if (obj.has("email")) {
					o.other1 = obj.getString("email");
				}
				if (obj.has("pro")) {
					o.other2 = obj.getString("pro");
				}
				if (obj.has("company")) {
					o.other3 = obj.getString("company");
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
			// The network check comes before the result check, so with no connection the screen
			// closes whatever the result was.
			if(!Utils.isNetworkAvailable(UserWangJiMima.this)){
				Utils.showToast(R.string.network_error);
				UserWangJiMima.this.finish();
			}else{
				if (result == null) {
					Toast.makeText(UserWangJiMima.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					if ("0".equals(result.get("responseCode"))) {
						Toast.makeText(UserWangJiMima.this, "登录失败，请输入正确的用户名和密码",
								Toast.LENGTH_SHORT).show();
						PerfHelper.setInfo("p_user_login", false);
					} else if ("1".equals(result.get("responseCode"))) {
						Listitem item = (Listitem) result.get("results");
						// Only the nick, userid and tel are saved, as username, usernameid and
						// userphone; the other parsed fields are not stored here.
						PerfHelper.setInfo("username", item.title);
						PerfHelper.setInfo("usernameid", item.author);
						PerfHelper.setInfo("userphone", item.phone);
						PerfHelper.setInfo("p_user_login", true);
						Intent intent =new Intent();
						intent.setClass(UserWangJiMima.this, MainActivity.class);
						startActivity(intent);
						UserWangJiMima.this.finish();
					}
				}
			}
		}
	}

}
