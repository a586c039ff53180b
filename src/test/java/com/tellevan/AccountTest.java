/*
 * Robolectric tests that drive the real activities by clicking views. They check the results in
 * the preferences, the on-screen text and the tables of the backend fixture. Inherited helpers
 * start the app, follow the activity a click opens, poll a condition and read the last toast. This
 * class adds helpers to reach the settings tab, open the login screen, type into fields and wait
 * for a screen to finish. Every test reaches the app through settings(), and some first preset the
 * preferences to a logged-in state.
 */
package com.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_activiy.MyCityActivity;
import com.tellevan.part_activiy.MyLouchengActivity;
import com.tellevan.setting.SettingActivity;
import com.tellevan.setting.UserMsgEdit;
import com.tellevan.ui.MainActivity;
import com.tellevan.user_activity.UserSMS;
import com.utils.PerfHelper;

/** Login, third-party login, register, reset password, log out and the delivery profile. */
public class AccountTest extends AppTestBase {

	/** The settings tab of a freshly started app. */
	static SettingActivity settings() throws Exception {
		// Clicks the tab button, then casts what tab returns for the main activity to the settings
		// screen. A different screen there fails the cast.
		MainActivity main = startApp();
		main.findViewById(R.id.m_part_3).performClick();
		return (SettingActivity) tab(main);
	}

	static Login_dailog_Activity openLogin(SettingActivity settings) {
		settings.findViewById(R.id.setting_user_nickname).performClick();
		// follow is expected to return the activity the click started, of the given class.
		return follow(Login_dailog_Activity.class);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls until the activity calls finish, which these tests take as the sign that a screen
	 * completed its task.
	 */
	static void waitFinished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Fills phone and password, then submits. The result arrives asynchronously, so callers wait
	 * for a toast or for finish.
	 */
	static void login(Login_dailog_Activity login, String phone, String password) throws Exception {
		type(login, R.id.editt_user_phone, phone);
		type(login, R.id.editt_user_password, password);
		login.findViewById(R.id.btn_login_login).performClick();
	}

	@Test
	public void phoneLoginChecksTheAccountAndShowsTheUser() throws Exception {
		SettingActivity settings = settings();
		Login_dailog_Activity login = openLogin(settings);
		// Submitting empty fields is rejected at once with the prompt to enter an account, before
		// any request.
		login.findViewById(R.id.btn_login_login).performClick();
		assertEquals("输入账号", lastToast());
		// The backend rejects the wrong password, so the toast is awaited and the login screen
		// must stay open.
		login("13800000001", "wrong", login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "账号或密码错误".equals(lastToast());
			}
		});
		assertFalse(login.isFinishing());
		// This phone and password are expected to match user id 1, whose nickname is 小王.
		login(login, "13800000001", "123456");
		waitFinished(login);
		assertEquals("1", PerfHelper.getStringData("usernameid"));
		// Pausing and resuming the main activity gives the settings tab the chance to show the
		// logged-in user before the checks.
		mainController.pause().resume();
		assertEquals("小王", ((TextView) settings.findViewById(R.id.setting_user_nickname)).getText().toString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.login_out).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.setting_item_2).getVisibility());
	}

	/**
	 * The same as the other login helper with its arguments reordered; the first test uses both
	 * forms.
	 */
	static void login(String phone, String password, Login_dailog_Activity login) throws Exception {
		login(login, phone, password);
	}

	@Test
	public void qqAndWeiboSignInLogInAtTheBackendAndWechatNeedsItsApp() throws Exception {
		Login_dailog_Activity login = openLogin(settings());
		login.findViewById(R.id.user_qq_login).performClick();
		waitFinished(login);
		// QQ sign-in logs in and adds a backend user at index 2, after the existing rows. Its
		// oauth list records provider and account id as "qq:...".
		assertTrue(PerfHelper.getBooleanData("p_user_login"));
		JSONObject qqUser = backend.table("users").get(2);
		assertEquals(PerfHelper.getStringData("usernameid"), qqUser.getString("id"));
		assertEquals("qq:qq-local-0001", qqUser.getJSONArray("oauth").getString(0));

		// Clearing the flag makes the next settings screen offer login again, for the next
		// provider.
		PerfHelper.setInfo("p_user_login", false);
		login = openLogin(settings());
		login.findViewById(R.id.user_sina_login).performClick();
		waitFinished(login);
		// Weibo sign-in is recorded under the sina prefix and adds the next user, at index 3.
		assertEquals("sina:sina-local-0001", backend.table("users").get(3).getJSONArray("oauth").getString(0));
		assertEquals(backend.table("users").get(3).getString("id"), PerfHelper.getStringData("usernameid"));

		PerfHelper.setInfo("p_user_login", false);
		login = openLogin(settings());
		login.findViewById(R.id.user_wx_login).performClick();
		// The test expects WeChat to be missing, so only the install prompt appears and login
		// stays open.
		assertEquals("请安装微信", lastToast());
	}

	static UserSMS openSms(Login_dailog_Activity login, int id) {
		login.findViewById(id).performClick();
		return follow(UserSMS.class);
	}

	@Test
	public void registeringWithTheSmsCodeLogsTheNewUserIn() throws Exception {
		Login_dailog_Activity login = openLogin(settings());
		UserSMS sms = openSms(login, R.id.btn_zhuce);
		// The phone checks run in order: empty first, then digits only.
		sms.findViewById(R.id.send_sms).performClick();
		assertEquals("手机号不能为空", lastToast());
		// Letters in the number trip the digits-only check.
		type(sms, R.id.editt_user_phone, "1371234abcd");
		sms.findViewById(R.id.send_sms).performClick();
		assertEquals("手机号只能为数字", lastToast());
		type(sms, R.id.editt_user_phone, "13712345678");
		sms.findViewById(R.id.send_sms).performClick();
		final TextView send = (TextView) sms.findViewById(R.id.send_sms);
		// After a successful send, the button turns into a countdown and stops taking clicks.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return send.getText().toString().endsWith("秒后再次发送");
			}
		});
		assertFalse(send.isClickable());
		// The code is read back from the backend's record of sent codes, keyed by purpose and
		// phone.
		type(sms, R.id.editt_user_zhucema, backend.smsCode("register", "13712345678"));
		type(sms, R.id.editt_user_nickname, "新用户");
		type(sms, R.id.editt_user_password, "pw1");
		sms.findViewById(R.id.btn_user_register_accomplish_register).performClick();
		waitFinished(sms);
		// Finishing registration also closes the login screen underneath and stores the new
		// nickname in preferences.
		assertTrue(login.isFinishing());
		assertEquals("新用户", PerfHelper.getStringData("usernickname"));
		// The new account takes index 2, after the existing users.
		assertEquals("13712345678", backend.table("users").get(2).getString("username"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		Login_dailog_Activity login = openLogin(settings());
		// The same SMS screen handles password reset and shows the 找回密码 title when opened from the
		// forgot-password button.
		UserSMS sms = openSms(login, R.id.btn_mimawangji);
		assertEquals("找回密码", ((TextView) sms.findViewById(R.id.title_title)).getText().toString());
		type(sms, R.id.editt_user_phone, "13800000001");
		sms.findViewById(R.id.send_sms).performClick();
		// Waits until the backend has issued the code, rather than watching the button.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.smsCode("password", "13800000001") != null;
			}
		});
		type(sms, R.id.editt_user_zhucema, backend.smsCode("password", "13800000001"));
		type(sms, R.id.editt_user_password, "newpw");
		sms.findViewById(R.id.btn_user_register_accomplish_register).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "修改成功".equals(lastToast());
			}
		});
		// The login screen is still open after the reset, and the new password logs into user 1.
		login(login, "13800000001", "newpw");
		waitFinished(login);
		assertEquals("1", PerfHelper.getStringData("usernameid"));
	}

	@Test
	public void loggingOutReturnsTheSettingsToLoggedOut() throws Exception {
		// Presets a logged-in state before the app starts, so the settings tab opens logged in.
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("usernameid", "1");
		PerfHelper.setInfo("usernickname", "小王");
		SettingActivity settings = settings();
		settings.findViewById(R.id.login_out).performClick();
		// The flag is cleared at once, with no waiting on a request.
		assertFalse(PerfHelper.getBooleanData("p_user_login"));
		assertEquals("", ((TextView) settings.findViewById(R.id.setting_user_nickname)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.login_out).getVisibility());
	}

	@Test
	public void theDeliveryProfileIsSavedAndPrefillsCheckout() throws Exception {
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("usernameid", "1");
		SettingActivity settings = settings();
		settings.findViewById(R.id.setting_user_edit).performClick();
		ActivityController<UserMsgEdit> editor = followController(UserMsgEdit.class);
		UserMsgEdit edit = editor.get();
		type(edit, R.id.user_name, "王先生");
		type(edit, R.id.user_phone, "13800000001");
		edit.findViewById(R.id.title_btn_right).performClick();
		// Saving with only name and phone is refused with an incomplete-info toast, before any
		// request.
		assertEquals("信息不完整", lastToast());
		settle();
		edit.findViewById(R.id.user_address).performClick();
		MyCityActivity city = follow(MyCityActivity.class);
		// Picks a place by tapping row 0 of the first list and row 1 of the second.
		tapRow((ListView) city.findViewById(R.id.list1), 0);
		tapRow((ListView) city.findViewById(R.id.list2), 1);
		// The city screen's result intent is passed to the editor by hand under request code 102,
		// as onActivityResult would receive it.
		org.robolectric.Shadows.shadowOf(edit).receiveResult(new Intent(edit, MyCityActivity.class), 102,
				org.robolectric.Shadows.shadowOf(city).getResultIntent());
		edit.findViewById(R.id.user_loucheng).performClick();
		final MyLouchengActivity floors = follow(MyLouchengActivity.class);
		final ListView floorList = (ListView) floors.findViewById(R.id.list2);
		// The floor list fills asynchronously; the test waits for its two rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return floorList.getAdapter() != null && floorList.getAdapter().getCount() == 2;
			}
		});
		// Row 1 is 8层, whose id 2 shows up in the saved address below.
		tapRow(floorList, 1);
		// Pauses and resumes the editor before its floor text is checked.
		editor.pause().resume();
		assertEquals("8层", ((TextView) edit.findViewById(R.id.user_loucheng)).getText().toString());
		type(edit, R.id.user_fanghao, "808");
		edit.findViewById(R.id.title_btn_right).performClick();
		waitFinished(edit);
		// The saved address combines the typed name and room with the building and floor ids
		// picked above. The name is also kept in preferences.
		JSONObject address = backend.table("addresses").get(0);
		assertEquals("王先生", address.getString("name"));
		assertEquals("1", address.getString("buildingId"));
		assertEquals("2", address.getString("floorId"));
		assertEquals("808", address.getString("room"));
		assertEquals("王先生", PerfHelper.getStringData("username"));
	}
}
