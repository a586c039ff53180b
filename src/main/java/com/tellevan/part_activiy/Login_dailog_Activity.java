/*
 * Signs a user in with an account and password, or through QQ, Sina Weibo or WeChat authorization,
 * then stores the returned profile through PerfHelper. Password login starts PhoneLoginAync
 * directly from onClick. QQ and Weibo first get an openid through SDK callbacks (BaseUiListener to
 * initOpenidAndToken to updateUserInfo, or AuthListener), which post message 1 or 2 to mHandler,
 * and mHandler then starts LoginAync. The fields user_openid, user_nickname and user_icon carry
 * the third-party identity from those callbacks into LoginAync's request. An intent extra
 * login_type of "shangjia" switches the screen to merchant mode, which hides registration and
 * third-party options and sends the signed merchant request.
 */
package com.tellevan.part_activiy;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevan.app.ShareApplication;
import com.tellevan.artivleactivity.BaseFragmentActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.CityLifeApplication;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.tellevan.part_asynctask.GetShangJiaBankCardThread;
import com.tellevan.part_asynctask.GetUsermsgThread;
import com.tellevan.user_activity.UserSMS;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_dailog_Activity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Static and replaced on every QQLogin call; initOpenidAndToken and updateUserInfo use
     * whichever instance was created last.
     */
    public static Tencent mTencent;
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static Login_dailog_Activity context;
    /**
     * App id passed to Tencent.createInstance on each QQ login.
     */
    public static String mAppid = "YOUR_QQ_APP_ID";

    /**
     * Set by initOpenidAndToken for QQ or by AuthListener for Weibo, and reset to "" on an empty
     * QQ response; LoginAync sends it as "openid".
     */
    String user_openid = "";
    /**
     * Only the QQ path fills this and user_icon, so a Weibo login sends whatever values they
     * already hold, "" on a fresh instance.
     */
    String user_nickname = "";
    String user_icon = "";

    /**
     * Either "user" or "shangjia", fixed in onCreate; PhoneLoginAync reads it to pick the endpoint
     * and decide whether to add a sign.
     */
    String login_type = "user";

    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private WeiboAuth mWeiboAuth;
    EditText user_phone, user_password;
    TextView wangjimima, zhuche;

    /**
     * Built on the main thread, so handleMessage runs there, which lets the QQ worker thread and
     * the Weibo callback show the dialog and start an AsyncTask, which has to be executed from the
     * UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 comes from updateUserInfo's worker thread and message 2 from
                // AuthListener; any other value is ignored.
                case 1://qq登录
                    Utils.showProcessDialog(Login_dailog_Activity.this, "正在登录");
                    new LoginAync("qq").execute();
                    break;
                case 2://sina登录
                    Utils.showProcessDialog(Login_dailog_Activity.this, "正在登录");
                    new LoginAync("sina").execute();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);
        context = this;
        findViewById(R.id.user_sina_login).setOnClickListener(this);
        findViewById(R.id.user_qq_login).setOnClickListener(this);
        findViewById(R.id.user_wx_login).setOnClickListener(this);
        findViewById(R.id.title_back_view).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_title)).setText("登录");
        user_phone = (EditText) findViewById(R.id.editt_user_phone);
        user_password = (EditText) findViewById(R.id.editt_user_password);
        wangjimima = (TextView) findViewById(R.id.btn_mimawangji);
        zhuche = (TextView) findViewById(R.id.btn_zhuce);
        wangjimima.setText(Html.fromHtml("<u>忘记密码</u>"));
        zhuche.setText(Html.fromHtml("<u>新用户注册</u>"));
        findViewById(R.id.btn_login_login).setOnClickListener(this);
        zhuche.setOnClickListener(this);
        wangjimima.setOnClickListener(this);


        // The null check comes before equals so a missing extra falls to user mode instead of
        // throwing; any value other than "shangjia" also means user mode.
        if (getIntent().getStringExtra("login_type") != null && getIntent().getStringExtra("login_type").equals("shangjia")) {
            zhuche.setVisibility(View.GONE);
            findViewById(R.id.user_login_other_text).setVisibility(View.GONE);
            findViewById(R.id.login_view).setVisibility(View.GONE);
            findViewById(R.id.btn_mimawangji).setVisibility(View.GONE);
            login_type = "shangjia";
        } else {
            login_type = "user";
        }
    }

    public void initview() {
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
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * The result reaches BaseUiListener either directly or through onActivityResult calling
     * Tencent.handleResultData.
     */
    public void QQLogin() {
        mTencent = Tencent.createInstance(mAppid, this);
        mTencent.login(this, "all", new BaseUiListener());
    }

    /**
     * 当自定义的监听器实现后，可用该方法帮用户快速解析授权返回的数据<br>
     * 该方法会通过解析json数据设置openid和access token以及expires
     *
     * @param jsonObject 后台返回的json对象
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        // A missing key makes getString throw, and the empty catch swallows it, so the flow stops
        // silently with no dialog and no request.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // Assigned before the emptiness check, so an openid is kept even when the token or
            // expiry is empty and no profile fetch follows.
            user_openid = openId;
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                // 获取用户信息
                updateUserInfo();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取用户信息
     */
    private void updateUserInfo() {
        // Runs only after initOpenidAndToken has stored the token and openid, which makes the
        // session valid.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    // The profile fields are copied on a separate thread, and the login request is
                    // handed back to the UI thread through mHandler.
                    Thread thread = new Thread() {

                        @Override
                        public void run() {
                            JSONObject json = (JSONObject) response;
                            if (json.has("nickname")) {
                                try {
                                    user_nickname = json.getString("nickname");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (json.has("figureurl_qq_2")) {
                                try {
                                    user_icon = json.getString("figureurl_qq_2");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // LoginAync starts only when the response has "figureurl"; without it
                            // the nickname and icon may be stored but no login request is made.
                            if (json.has("figureurl")) {
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        }

                    };
                    thread.start();
                }

                @Override
                public void onCancel() {
                }
            };
            // Kept in a field so the request object lives while the asynchronous profile call is
            // pending.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }

    }

    private UserInfo mInfo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both QQ request codes feed the same BaseUiListener, so either route ends in
        // initOpenidAndToken; other request codes go on to super and the Weibo handler.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, new BaseUiListener());
            }
        } else if (requestCode == 10102) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, new BaseUiListener());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (mSsoHandler != null) {
            // mSsoHandler is non-null only after SinaLogin has run, so the Weibo forward is
            // skipped until then.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null or empty JSON response clears the openid and stops; any other object is
            // parsed by initOpenidAndToken.
            if (null == response) {
                user_openid = "";
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                user_openid = "";

                return;
            }
            initOpenidAndToken(jsonResponse);
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {
        }
    }

    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session does nothing; a valid one uses the Weibo uid as the openid and
            // queues message 2 so LoginAync runs with type "sina".
            if (mAccessToken.isSessionValid()) {
                user_openid = mAccessToken.getUid();
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();

        }

    }

    public void SinaLogin() {
        // The SsoHandler is stored so onActivityResult can pass the authorization result back to
        // it, which then calls AuthListener.
        mWeiboAuth = new WeiboAuth(Login_dailog_Activity.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(Login_dailog_Activity.this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
    }

    public void WXlogin() {
        // The request goes through the shared WXapi and the activity finishes at once, so this
        // class never receives the WeChat reply.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        CityLifeApplication.WXapi.sendReq(req);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mimawangji:
                Intent intent = new Intent();
                intent.setClass(this, UserSMS.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.btn_zhuce:
                Intent registerIntent = new Intent();
                registerIntent.setClass(this, UserSMS.class);
                registerIntent.putExtra("type", "2");
                startActivity(registerIntent);
                break;
            case R.id.btn_login_login:
                // Only the trimmed account is checked for emptiness; an empty password is still
                // sent.
                if (user_phone.getText().toString().trim().equals("")) {
                    Utils.showToast("输入账号");
                    return;
                }
                Utils.showProcessDialog(this, "正在登录");
                new PhoneLoginAync("qq").execute();
                break;
            case R.id.user_sina_login:
                SinaLogin();
                break;
            case R.id.user_qq_login:
                QQLogin();
                break;
            case R.id.user_wx_login:
                // A support API level above zero is taken to mean WeChat is installed.
                boolean isWXSupported = CityLifeApplication.WXapi.getWXAppSupportAPI() > 0;
                if (!isWXSupported) {
                    Utils.showToast("请安装微信");
                    return;
                }
                WXlogin();
                break;
            case R.id.title_back_view:
                finish();
                break;
        }

    }

    /**
     * Posts the trimmed username and password to the merchant endpoint with an MD5 sign in
     * merchant mode, or to the user endpoint otherwise, then stores the returned profile on
     * success.
     */
    class PhoneLoginAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

        String type = "qq";
        String msg = "请求失败，请稍后再试";

        public PhoneLoginAync(String type) {
            this.type = type;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("username", user_phone.getText().toString().trim()));
            param.add(new BasicNameValuePair("password", user_password.getText().toString().trim()));
            HashMap<String, Object> mhashmap = new HashMap<String, Object>();
            try {
                String json = "";
                if (login_type.equals("shangjia")) {//商家登录
                    // The signed text joins the trimmed username, the trimmed password and the key
                    // in exactly this order, so changing the order or the trimming changes the
                    // digest.
                    param.add(new BasicNameValuePair("sign", MD5.md5("username=" + user_phone.getText().toString().trim() + "&password=" + user_password.getText().toString().trim() + "&key=SIGN_KEY_PLACEHOLDER")));
                    json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_login_shangjia), param);
                } else {
                    json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_bdlogin), param);
                }

                if (ShareApplication.debug)
                    System.out.println("用户登录返回:" + json);

                // On success responseCode is "1"; on a server error it is the server's code. Any
                // thrown exception, from the network, the JSON or a missing resource, returns null
                // instead, and the default msg is then shown.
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
         * Fails only when "code" exists and is not 1. For example {"code":0,"msg":"x"} gives nid
         * "0" and replaces msg with "x". Any other case, including a missing "code", reads "data",
         * and a missing "data" throws back to doInBackground.
         * {"code":1,"data":{"id":"7","type":"seller"}} gives nid "1", author "7", other "seller".
         * An error inside the inner try keeps the fields copied before it and still leaves nid
         * "1".
         */
        public Listitem parseJson(String json) throws Exception {
            Listitem o = new Listitem();
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("code") && jsonobj.getInt("code") != 1) {
                o.nid = jsonobj.getString("code");
                msg = jsonobj.getString("msg");
            } else {
                JSONObject obj = jsonobj.getJSONObject("data");
                o.nid = "1";
                try {
                    if (obj.has("id"))
                        o.author = obj.getString("id");
                    if (obj.has("type"))
                        o.other = obj.getString("type");
                    if (obj.has("avatar"))
                        o.icon = obj.getString("avatar");
                    if (obj.has("nickname"))
                        o.title = obj.getString("nickname");
                    if (obj.has("sellerName"))
                        o.other1 = obj.getString("sellerName");

                    if (obj.has("sellerId"))
                        o.other2 = obj.getString("sellerId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return o;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {

            super.onPostExecute(result);
            Utils.dismissProcessDialog();
            // Network state is checked first, so a result that arrives while the device reports no
            // network is dropped and the activity closes.
            if (!Utils.isNetworkAvailable(Login_dailog_Activity.this)) {
                Utils.showToast(R.string.network_error);
                Login_dailog_Activity.this.finish();
            } else if (result == null) {
                Toast.makeText(Login_dailog_Activity.this, msg, Toast.LENGTH_SHORT).show();
                PerfHelper.setInfo("p_user_login", false);
            } else if (!"1".equals(result.get("responseCode"))) {
                Toast.makeText(Login_dailog_Activity.this, msg, Toast.LENGTH_SHORT).show();
                PerfHelper.setInfo("p_user_login", false);
            } else {
                Listitem item = (Listitem) result.get("results");
                PerfHelper.setInfo("usernameid", item.author);
                // parseJson never sets level, so this stores whatever value Listitem carries by
                // default.
                PerfHelper.setInfo("usernamejifen", item.level);
                PerfHelper.setInfo("usercon", item.icon);
                PerfHelper.setInfo("usernickname", item.title);
                PerfHelper.setInfo("usertype", item.other);
                PerfHelper.setInfo("userroom", item.other2);
                PerfHelper.setInfo("usersjname", item.other1);
                PerfHelper.setInfo("p_user_login", true);
                // Fetches the user's messages in the background after the profile keys are
                // written; the bank-card thread is started only for the "seller" type.
                new GetUsermsgThread(getApplicationContext(), "").start();
                if(item.other.equals("seller"))
                {
                    new GetShangJiaBankCardThread().start();
                }
                Login_dailog_Activity.this.finish();
            }
        }
    }

    /**
     * Same request and response handling as PhoneLoginAync, but sends openid, type, avatar and
     * nickname to the third-party login endpoint. It does not read merchant fields or start the
     * bank-card thread.
     */
    public class LoginAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
        String type = "qq";
        String msg = "请求失败，请稍后再试";

        public LoginAync(String type) {
            this.type = type;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("openid", user_openid));
            // type is "qq" or "sina", as chosen by the mHandler message that created this task.
            param.add(new BasicNameValuePair("type", type));
            param.add(new BasicNameValuePair("avatar", user_icon));
            param.add(new BasicNameValuePair("nickname", user_nickname));
            HashMap<String, Object> mhashmap = new HashMap<String, Object>();
            try {
                String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_login), param);
                if (ShareApplication.debug)
                    System.out.println("用户登录返回:" + json);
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
         * Same success and failure rules as PhoneLoginAync.parseJson, but copies only id, type,
         * avatar and nickname.
         */
        public Listitem parseJson(String json) throws Exception {
            Listitem o = new Listitem();
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("code") && jsonobj.getInt("code") != 1) {
                o.nid = jsonobj.getString("code");
                msg = jsonobj.getString("msg");
            } else {
                JSONObject obj = jsonobj.getJSONObject("data");
                o.nid = "1";
                try {
                    if (obj.has("id"))
                        o.author = obj.getString("id");
                    if (obj.has("type"))
                        o.other = obj.getString("type");
                    if (obj.has("avatar"))
                        o.icon = obj.getString("avatar");
                    if (obj.has("nickname"))
                        o.title = obj.getString("nickname");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return o;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            Utils.dismissProcessDialog();
            // Same order of checks as the phone path: network first, then a null result, then the
            // response code.
            if (!Utils.isNetworkAvailable(Login_dailog_Activity.this)) {
                Utils.showToast(R.string.network_error);
                Login_dailog_Activity.this.finish();
            } else if (result == null) {
                Toast.makeText(Login_dailog_Activity.this, msg, Toast.LENGTH_SHORT).show();
                PerfHelper.setInfo("p_user_login", false);
            } else if (!"1".equals(result.get("responseCode"))) {
                Toast.makeText(Login_dailog_Activity.this, msg, Toast.LENGTH_SHORT).show();
                PerfHelper.setInfo("p_user_login", false);
            } else {
                // On success only id, level, avatar, nickname and the login flag are written;
                // usertype, userroom and usersjname keep their earlier values.
                Listitem item = (Listitem) result.get("results");
                PerfHelper.setInfo("usernameid", item.author);
                PerfHelper.setInfo("usernamejifen", item.level);
                PerfHelper.setInfo("usercon", item.icon);
                PerfHelper.setInfo("usernickname", item.title);
                PerfHelper.setInfo("p_user_login", true);
                new GetUsermsgThread(getApplicationContext(), "").start();
                Login_dailog_Activity.this.finish();
            }
        }
    }

}
