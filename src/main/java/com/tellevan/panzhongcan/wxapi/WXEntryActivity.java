/*
 * Completes a WeChat sign-in: the WeChat SDK hands the authorization result to this activity, and
 * a chain of background threads turns it into an app login. onResp starts GetOneThread with the
 * one-time code, which trades it for an access token and openid. GetAdvertThread uses those to
 * fetch the user's profile, and UserLogin posts openid, avatar and nickname to the app's own login
 * endpoint. Each thread starts the next only after parsing its response, so the steps run strictly
 * in that order. State is shared through the static CityLifeApplication.WXapi handle and
 * PerfHelper preference keys.
 */
package com.tellevan.panzhongcan.wxapi;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.tellevan.app.ShareApplication;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.CityLifeApplication;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_asynctask.GetUsermsgThread;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_login_result);
		// The API handle is recreated for this activity and stored statically; handleIntent then
		// reads the launching intent and dispatches to onReq or onResp.
		CityLifeApplication.WXapi = WXAPIFactory.createWXAPI(this, CityLifeApplication.weixin_App_ID, false);
		CityLifeApplication.WXapi.handleIntent(getIntent(), this);

	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("xxxxcode:" + resp.errCode);
		// Only errCode 0 means the user approved, and the response is then a SendAuth.Resp
		// carrying the code; any other code closes the activity without logging in.
		switch (resp.errCode) {
		case 0:
			String code = ((SendAuth.Resp) resp).code;
			// Network calls cannot run on the main thread, so each request step runs in its own
			// Thread.
			new GetOneThread(code).start();
			break;
		default:
			finish();
			break;
		}
	}

	class GetOneThread extends Thread {
		String code;

		public GetOneThread(String code) {
			this.code = code;
		}

		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?";

		public void run() {
			try {
				// Exchanges the one-time code for access_token and openid; app ID and secret come
				// from CityLifeApplication and grant_type is fixed to authorization_code.
				String res = MySSLSocketFactory.getinfo_Get(url + "appid=" + CityLifeApplication.weixin_App_ID + "&secret=" + CityLifeApplication.weixin_App_Secret + "&code=" + code + "&grant_type="
						+ "authorization_code");
				// tokens are masked before logging
				if (ShareApplication.debug)
					System.out.println("微信GetOneThread返回:" + (res == null ? null : res.replaceAll("\"(access_token|refresh_token)\"\\s*:\\s*\"[^\"]*\"", "\"$1\":\"***\"")));
				// Straight single quotes are replaced by the typographic ‘ before parsing. A null
				// response skips this and makes new JSONObject throw, which lands in the catch and
				// finishes the activity.
				if (res != null)
					res = res.replaceAll("'", "‘");
				parseJson(res);
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			super.run();
		}

		public Listitem parseJson(String res) throws Exception {
			JSONObject jsonobj = new JSONObject(res);
			Listitem mItem = new Listitem();
			// The profile request starts only when both access_token and openid are present;
			// otherwise no further request is made. The returned Listitem stays empty.
			if (jsonobj.has("access_token")) {
				if (jsonobj.has("openid")) {
					new GetAdvertThread(jsonobj.getString("openid"), jsonobj.getString("access_token")).start();
				}
			}
			return mItem;
		}
	}

	class GetTwoThread extends Thread {
		String grant_type;
		String refresh_token;

		public GetTwoThread(String grant_type, String refresh_token) {
			this.grant_type = grant_type;
			this.refresh_token = refresh_token;
		}

		String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";

		public void run() {
			try {
				// Asks WeChat to refresh a token and stores the raw, quote-swapped response under
				// the preference key adverString.
				String res = MySSLSocketFactory.getinfo_Get(url + "appid=" + CityLifeApplication.weixin_App_ID + "&grant_type=" + grant_type + "&refresh_token=" + refresh_token);
				// tokens are masked before logging
				if (ShareApplication.debug)
					System.out.println("微信登录返回:" + (res == null ? null : res.replaceAll("\"(access_token|refresh_token)\"\\s*:\\s*\"[^\"]*\"", "\"$1\":\"***\"")));
				if (res != null)
					res = res.replaceAll("'", "‘");
				PerfHelper.setInfo("adverString", res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}

		public Listitem parseJson(String res) throws Exception {
			JSONObject jsonobj = new JSONObject(res);
			Listitem mItem = new Listitem();
			if (jsonobj.has("openid")) {
				if (jsonobj.has("")) {
					mItem.nid = jsonobj.getString("openid");
				}
			}
			return mItem;

		}
	}

	class GetAdvertThread extends Thread {
		String access_token;
		String openid;

		public GetAdvertThread(String openid, String access_token) {
			this.access_token = access_token;
			this.openid = openid;
		}

		String url = "https://api.weixin.qq.com/sns/userinfo?";

		public void run() {
			try {
				// Fetches the profile for openid, using the token obtained by GetOneThread.
				String res = MySSLSocketFactory.getinfo_Get(url + "access_token=" + access_token + "&openid=" + openid);
				if (ShareApplication.debug)
					System.out.println("微信GetAdvertThread返回:" + res);
				if (res != null)
					res = res.replaceAll("'", "‘");
				parseJson(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}

		public void parseJson(String res) throws Exception {
			JSONObject jsonobj = new JSONObject(res);
			Listitem mItem = new Listitem();
			// Missing fields leave the matching Listitem fields as Listitem initialises them, and
			// UserLogin is started either way with whatever values are set.
			if (jsonobj.has("openid")) {
				mItem.nid = jsonobj.getString("openid");
			}
			if (jsonobj.has("nickname")) {
				mItem.title = jsonobj.getString("nickname");
			}
			if (jsonobj.has("headimgurl")) {
				mItem.icon = jsonobj.getString("headimgurl");
			}
			new UserLogin(mItem.nid, mItem.icon, mItem.title).start();

		}
	}

	class UserLogin extends Thread {
		String openid;
		String icon;
		String nickname;
		String access_token;

		public UserLogin(String openid, String icon, String nickname) {
			this.openid = openid;
			this.icon = icon;
			this.nickname = nickname;
		}

		public void run() {
			// Form parameters for the app server's login, with type fixed to wechat.
			List<NameValuePair> postParam = new ArrayList<NameValuePair>();
			postParam.add(new BasicNameValuePair("openid", openid));
			postParam.add(new BasicNameValuePair("type", "wechat"));
			postParam.add(new BasicNameValuePair("avatar", icon));
			postParam.add(new BasicNameValuePair("nickname", nickname));
			try {
				// The endpoint URL comes from the string resource pyxx_songcan_login, read through
				// the enclosing activity's getResources.
				String result = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_login), postParam);
				if (ShareApplication.debug)
					System.out.println("用户登录返回:" + result);
				parseJson(result);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}

		public void parseJson(String jsonstring) throws Exception {
			Listitem o = new Listitem();
			JSONObject jsonobj = new JSONObject(jsonstring);
			// A response without a code key writes no preference, shows no toast and does not call
			// finish.
			if (jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				// Only code 1 counts as success; for example code 0 sets p_user_login to false,
				// shows the failure toast and closes the activity.
				if (code != 1) {
					o.nid = jsonobj.getString("code");
					PerfHelper.setInfo("p_user_login", false);
					Utils.showToast("登录失败，稍后再试");
					finish();
				} else {
					Utils.showToast("登录成功");
					// The server's data object supplies id, avatar and nickname, saved as
					// usernameid, usercon and usernickname. getString throws if any is missing,
					// which skips setting the login flag and finish.
					JSONObject obj = jsonobj.getJSONObject("data");
					PerfHelper.setInfo("usernameid", obj.getString("id"));
					PerfHelper.setInfo("usercon", obj.getString("avatar"));
					PerfHelper.setInfo("usernickname", obj.getString("nickname"));
					PerfHelper.setInfo("p_user_login", true);
					// The application context outlives this activity, which finishes right after
					// starting the thread.
					new GetUsermsgThread(getApplicationContext(), "").start();
					finish();
				}

			}

		}
	}

}
