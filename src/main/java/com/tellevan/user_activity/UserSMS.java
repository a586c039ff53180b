/*
 * Runs a phone-number screen that either registers an account or resets a password, chosen by the
 * "type" extra, where "1" selects the reset flow. Tapping the send control checks the phone field,
 * disables the control and starts CurrentAync, which asks the server for a verification code and,
 * on success, runs a one-second countdown before the control is usable again. Tapping the submit
 * button checks phone and password, then starts Xiugai for a reset or Yanzheng for a registration.
 * Each task posts form fields to a URL taken from string resources and parses the JSON reply on
 * the background thread. It leaves any server message in msg_str for onPostExecute to show.
 */
package com.tellevan.user_activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevan.app.ShareApplication;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_asynctask.GetUsermsgThread;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserSMS extends Activity implements View.OnClickListener {
    private View btn_return;
    private TextView btn_register;
    private int sex_register = 1;
    private EditText edit_phone, edit_password, edit_nickname, edit_user_zhucema;
    private TextView send_sms;
    /**
     * Text shown by every failure toast. It starts as a generic server-error message and is
     * replaced by the "msg" of a reply whenever a parseJson reads one. It is not reset between
     * requests.
     */
    private String msg_str = "服务器异常";
    String sms_code = "";
    /**
     * Flow selector, overwritten in onCreate by the launching Intent's extra; "1" means password
     * reset and any other value means registration.
     */
    String type = "1";
    String title = "";
    int sex=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_sms_register);
        type = this.getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        findViewById(R.id.title_back_view).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back_view).setOnClickListener(this);
        findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        btn_return = findViewById(R.id.title_back);
        btn_register = (TextView) findViewById(R.id.btn_user_register_accomplish_register);
        edit_phone = (EditText) findViewById(R.id.editt_user_phone);
        // The phone keypad is used for both the phone and code fields, but the phone text is still
        // checked for digits on each tap.
        edit_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        edit_password = (EditText) findViewById(R.id.editt_user_password);
        edit_nickname = (EditText) findViewById(R.id.editt_user_nickname);
        edit_user_zhucema = (EditText) findViewById(R.id.editt_user_zhucema);
        edit_user_zhucema.setInputType(InputType.TYPE_CLASS_PHONE);
        edit_phone.setOnClickListener(this);
        edit_password.setOnClickListener(this);
        edit_nickname.setOnClickListener(this);
        edit_user_zhucema.setOnClickListener(this);

        send_sms = (TextView) findViewById(R.id.send_sms);
        send_sms.setOnClickListener(this);

        btn_return.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        // The reset request sends no nickname, so in that flow the nickname field and its row are
        // hidden and the title and button texts change.
        if (type.equals("1")) {
            edit_nickname.setVisibility(View.GONE);
            findViewById(R.id.editt_user_nickname_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_title)).setText("找回密码");
            btn_register.setText("验证");
        } else {
            ((TextView) findViewById(R.id.title_title)).setText("注册");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_view:
                UserSMS.this.finish();
                break;
            case R.id.send_sms:
                //发送验证短信
                if (edit_phone.getText().toString().equals("")) {
                    Toast.makeText(UserSMS.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The empty check above does not trim, so a field of only spaces gets here and
                    // is rejected, because isNumberic trims it to "" and "" does not match the
                    // digit pattern; " 138 " is accepted.
                    if (isNumberic(edit_phone.getText().toString().trim()) == true) {
                        Toast.makeText(UserSMS.this, "手机号只能为数字", Toast.LENGTH_SHORT).show();
                    } else {
                        // The control is disabled before the task starts, so repeated taps cannot
                        // start a second request; it is re-enabled by a failed onPostExecute or by
                        // the end of the countdown.
                        send_sms.setText("正在发送...");
                        send_sms.setBackgroundResource(R.drawable.send_sms_huise);
                        send_sms.setClickable(false);
                        new CurrentAync().execute();
                    }
                }
                break;
            case R.id.btn_user_register_accomplish_register:
                //确认注册
                if (edit_phone.getText().toString().equals("")) {
                    Utils.showToast("手机号不能为空");
                } else {
                    // The phone text is not trimmed here, unlike the send path, but isNumberic
                    // trims it itself, so both paths accept the same input.
                    if (isNumberic(edit_phone.getText().toString()) == true) {
                        Utils.showToast("手机号只能为数字");
                    } else {
                        // Only the password is checked for blanks; the code and nickname are sent
                        // as typed, even when empty.
                        if (edit_password.getText().toString().trim().equals("")) {
                            Utils.showToast("密码不能为空");
                        } else {
                            // The progress dialog shown here is dismissed in the chosen task's
                            // onPostExecute.
                            if (type.equals("1")) {
                                Utils.showProcessDialog(UserSMS.this, "正在验证");
                                new Xiugai().execute();
                            } else {
                                Utils.showProcessDialog(UserSMS.this, "正在注册");
                                new Yanzheng().execute();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns true when the text is NOT a number.
     */
    public static boolean isNumberic(String num) {
        // Only digits, with any spaces around them, count as a number, so "138" gives false and
        // "1.5", "1e3", "+138" or "138a" give true.
        return !num.trim().matches("[0-9]+");
    }

    // 1分钟
    private int recLen = 60;
    /**
     * One Timer for the whole activity; each successful send schedules that send's own TimerTask
     * on it. The countdown value recLen above is shared by those tasks and reset by each
     * CurrentAync constructor.
     */
    Timer timer = new Timer();

    /**
     * Registration request: posts the phone as username, the password, the code and the nickname.
     * On success it stores the returned profile and marks the user logged in.
     */
    class Yanzheng extends AsyncTask<Void, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            BasicNameValuePair mPair01 = new BasicNameValuePair("username",
                    edit_phone.getText().toString());
            BasicNameValuePair mPair02 = new BasicNameValuePair("password", edit_password.getText().toString());
            BasicNameValuePair mPair03 = new BasicNameValuePair("validcode",
                    edit_user_zhucema.getText().toString());
            BasicNameValuePair mPair04 = new BasicNameValuePair("nickname",
                    edit_nickname.getText().toString());
            list.add(mPair01);
            list.add(mPair02);
            list.add(mPair03);
            list.add(mPair04);
            HashMap<String, Object> mhashmap = new HashMap<String, Object>();
            String json = null;
            try {
                // A missing URL resource, a network error or a parse error all turn the whole
                // result into null, which onPostExecute reports with msg_str.
                json = DNDataSource.list_FromNET(getResources().getString(R.string.pyxx_songcan_register), list);
                if (ShareApplication.debug)
                    System.out.println("短信验证返回:" + json);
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
         * A reply fails only when it has a "code" other than 1; e.g. {"code":0,"msg":"taken"}
         * gives nid "0" and msg_str "taken". With code 1 or no code, the "data" object must exist,
         * or getJSONObject throws and doInBackground returns null. Its optional id, type, avatar
         * and nickname fill author, other, icon and title.
         */
        public Listitem parseJson(String json) throws Exception {
            Listitem o = new Listitem();
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("code") && jsonobj.getInt("code") != 1) {
                o.nid = jsonobj.getString("code");
                msg_str = jsonobj.getString("msg");
            } else {
                JSONObject obj = jsonobj.getJSONObject("data");
                o.nid = "1";
                // If a read fails here, the fields already read are kept and nid stays "1", so the
                // reply still counts as success.
                try {
                    if (obj.has("id")) {
                        o.author = obj.getString("id");
                    }
                    if (obj.has("type")) {
                        o.other = obj.getString("type");
                    }
                    if (obj.has("avatar")) {
                        o.icon = obj.getString("avatar");
                    }
                    if (obj.has("nickname")) {
                        o.title = obj.getString("nickname");
                    }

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
            if (result == null) {
                Utils.showToast(msg_str);
            } else {
                // On "1", the profile goes to PerfHelper and p_user_login is set true before the
                // user-info thread starts. Then the activity held in
                // Login_dailog_Activity.context, if set, and this screen are closed.
                if ("1".equals(result.get("responseCode"))) {
                    Listitem item = (Listitem) result.get("results");
                    PerfHelper.setInfo("usernameid", item.author);
                    PerfHelper.setInfo("usernamejifen", item.level);
                    PerfHelper.setInfo("usercon", item.icon);
                    PerfHelper.setInfo("usernickname", item.title);
                    PerfHelper.setInfo("p_user_login", true);
                    new GetUsermsgThread(getApplicationContext(), "").start();

                    if (Login_dailog_Activity.context != null) {
                        Login_dailog_Activity.context.finish();
                    }

                    UserSMS.this.finish();
                } else {
                    Utils.showToast(msg_str);
                }
            }
        }
    }

    /**
     * Password-reset request: posts the phone as username, the new password and the code. On
     * success it shows a fixed toast and closes the screen.
     */
    class Xiugai extends AsyncTask<Void, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            BasicNameValuePair mPair01 = new BasicNameValuePair("username",
                    edit_phone.getText().toString());
            BasicNameValuePair mPair02 = new BasicNameValuePair("password", edit_password.getText().toString());
            BasicNameValuePair mPair03 = new BasicNameValuePair("validcode",
                    edit_user_zhucema.getText().toString());
            list.add(mPair01);
            list.add(mPair02);
            list.add(mPair03);
            HashMap<String, Object> mhashmap = new HashMap<String, Object>();
            String json = null;
            try {
                json = DNDataSource.list_FromNET(getResources().getString(R.string.pyxx_songcan_xiugai), list);
                if (ShareApplication.debug)
                    System.out.println("短信验证返回:" + json);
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
         * A reply with no "code" counts as success, as does code 1. E.g. {"code":1,"msg":"ok"}
         * sets msg_str to "ok" and nid to "1", while {"code":3,"msg":"bad code"} returns nid "3"
         * so onPostExecute shows "bad code".
         */
        public Listitem parseJson(String json) throws Exception {
            Listitem o = new Listitem();
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("code")) {
                if (jsonobj.getInt("code") == 1) {
                    msg_str = jsonobj.getString("msg");
                } else {
                    o.nid = jsonobj.getString("code");
                    msg_str = jsonobj.getString("msg");
                    return o;
                }
            }
            o.nid = "1";
            return o;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            Utils.dismissProcessDialog();
            if (result == null) {
                Utils.showToast(msg_str);
            } else {
                if ("1".equals(result.get("responseCode"))) {
                    Utils.showToast("修改成功");
                    UserSMS.this.finish();
                } else {
                    Utils.showToast(msg_str);
                }
            }
        }
    }

    /**
     * Code request plus countdown. The TimerTask is a per-instance field and a TimerTask cannot be
     * scheduled twice, so each tap needs a new CurrentAync.
     */
    class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Timer threads must not touch views, so each tick is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    /**
                     * 每次减一，到0了就关闭
                     */
                    @Override
                    public void run() {

                        // Starting from 60, the first tick shows 59 and the sixtieth shows 0. The
                        // next tick takes recLen to -1, restores the control and stops, so about
                        // 61 seconds pass before a new send is possible.
                        recLen--;
                        send_sms.setText("(" + recLen + ")秒后再次发送");
                        send_sms.setBackgroundResource(R.drawable.send_sms_huise);
                        send_sms.setClickable(false);
                        if (recLen < 0) {
                            send_sms.setBackgroundResource(R.drawable.send_sms_chengshe);
                            send_sms.setText("获取验证码");
                            send_sms.setClickable(true);
                            // This resolves to the enclosing TimerTask's no-argument cancel(),
                            // because the Runnable has none. It stops further ticks and leaves the
                            // shared Timer in place for later sends.
                            cancel();
                        }
                    }
                });
            }
        };

        public CurrentAync() {
            super();
            // Resets the shared countdown, which the previous send left at -1.
            recLen = 60;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            BasicNameValuePair mPair01 = new BasicNameValuePair("phone",
                    edit_phone.getText().toString()
            );
            // The server's type parameter follows the flow: "password" when type is "1",
            // "register" otherwise.
            String canshu_type = "register";
            if (type.equals("1")) {
                canshu_type = "password";
            }
            BasicNameValuePair mPair02 = new BasicNameValuePair("type", canshu_type);
            list.add(mPair01);
            list.add(mPair02);
            HashMap<String, Object> mhashmap = new HashMap<String, Object>();
            String json = null;
            try {
                json = DNDataSource.list_FromNET(getResources().getString(R.string.pyxx_songcan_send_sms), list);
                if (ShareApplication.debug)
                    System.out.println("短信注册返回:" + json);
                Data reply = parseJson(json);
                mhashmap.put("responseCode", reply.obj);
                mhashmap.put("results", reply.obj);
                sms_code = String.valueOf(reply.obj);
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
         * On code 1, msg goes to obj1 and obj becomes the code text "1", which onPostExecute
         * treats as sent. On any other code, obj stays null and msg_str takes the reply's msg, or
         * a phone-already-registered text when msg is absent; e.g. {"code":2} gives that fallback
         * text. A reply without a code also leaves obj null.
         */
        public Data parseJson(String json) throws Exception {
            Data data = new Data();
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("code")) {
                if (jsonobj.getInt("code") == 1) {
                    data.obj1 = jsonobj.getString("msg");
                } else {
                    data.obj1 = jsonobj.getString("code");
                    if (jsonobj.has("msg"))
                        msg_str = jsonobj.getString("msg");
                    else
                        msg_str = "此手机号已经被注册";
                    return data;
                }
            }
            if (jsonobj.has("code"))
                data.obj = jsonobj.getString("code");
            return data;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            Utils.dismissProcessDialog();
            if (result == null) {
                Utils.showToast(msg_str);
                send_sms.setBackgroundResource(R.drawable.send_sms_chengshe);
                send_sms.setText("获取验证码");
                send_sms.setClickable(true);
            } else {
                // A null responseCode, from a non-1 or missing code, does not match "0" or "1" and
                // falls to the last branch, which also shows msg_str and re-enables the control.
                if ("0".equals(result.get("responseCode"))) {
                    Utils.showToast(msg_str);
                    send_sms.setBackgroundResource(R.drawable.send_sms_chengshe);
                    send_sms.setText("获取验证码");
                    send_sms.setClickable(true);
                } else if ("1".equals(result.get("responseCode"))) {
                    Utils.showToast("验证码成功，请注意查收");
                    // The first tick comes after one second, then one every second until the task
                    // cancels itself.
                    timer.schedule(task, 1000, 1000);
                } else {
                    Utils.showToast(msg_str);
                    send_sms.setBackgroundResource(R.drawable.send_sms_chengshe);
                    send_sms.setText("获取验证码");
                    send_sms.setClickable(true);
                }
            }
        }
    }
}
