/*
 * Collects free-text feedback and posts it to the server off the main thread. Tapping send shows a
 * progress dialog and starts FeeadBackAsync. Its doInBackground sends the edit text as the
 * "content" parameter and parses the reply into a Listitem holding the code and message.
 * onPostExecute then dismisses the dialog, reports the outcome, and closes the screen only on
 * success.
 */
package com.tellevan.setting;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Feedback extends BaseActivity implements View.OnClickListener {
	EditText mEditText;
	
	View actionbar_title;
	TextView t_uid,t_aid,t_version,t_version_des,t_mail;// 信息
	String version = "";
	String url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_st_feedback);
		findViewById(R.id.title_back_view).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.edittext1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_view:
			{
				finish();
				break;
			}
			case R.id.send_btn: {
				Utils.showProcessDialog(this, "正在发送");
				// A new task instance is created for each tap because an AsyncTask can be executed
				// only once.
				new FeeadBackAsync().execute();
				break;
			}
		}
	}



	@Override
	public void things(View view) {

	}

	public void showTime(View view){

	}

	class FeeadBackAsync extends AsyncTask<Void, Void, HashMap<String, Object>> {


		public FeeadBackAsync() {

		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("content",mEditText.getText().toString()));

			// The "responseCode" key holds the reply's code as a string and "results" holds the
			// parsed Listitem. The map becomes null when the request or parsing throws, and
			// onPostExecute reports that as a send failure.
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_feedback), param);
				if (ShareApplication.debug) System.out.println("用户登录返回:" + json);
				Listitem reply = parseJson(json);
				mhashmap.put("responseCode", reply.nid);
				mhashmap.put("results", reply);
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
		 * Copies "code" into nid and "msg" into title. When the reply has no "code" key both stay
		 * unset, so onPostExecute matches neither code and shows nothing.
		 */
		public Listitem parseJson(String json) throws Exception {
			Listitem o = new Listitem();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code")!=1) {
					o.nid = jsonobj.getString("code");
					o.title = jsonobj.getString("msg");
				}else{
					o.nid = jsonobj.getString("code");
					o.title = jsonobj.getString("msg");
				}
			}
			return o;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (result == null) {
				Utils.showToast("发送失败");
			} else {
				// Code "0" shows the server message and keeps the screen open. Code "1" shows it
				// and finishes the activity. Any other code only dismisses the dialog.
				if ("0".equals(result.get("responseCode"))){
					Listitem item = (Listitem)result.get("results");
					Utils.showToast(item.title);
				} else if ("1".equals(result.get("responseCode"))) {
					Listitem item = (Listitem)result.get("results");
					Utils.showToast(item.title);
					Feedback.this.finish();
				}
			}
		}
	}
}
