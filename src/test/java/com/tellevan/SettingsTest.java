/*
 * Robolectric tests for the settings rows, home banners, prize codes, the shake page and the lunch
 * reminder service. logIn runs before each test and marks user 1 as logged in, so every screen
 * starts in that state unless a test changes it. openBanner pages through the home ViewPager,
 * clicking children until one starts an intent whose item has the wanted title, then follows it to
 * ArticleActivityWeb. prizeCodes opens page 9 of SimpleActivity, and the shake test reuses it to
 * find the drawn code. The Config annotation puts com.tellevan.notification under Robolectric's
 * instrumentation, so its shadows apply inside MyService.
 */
package com.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Listitem;
import com.tellevan.notification.MyService;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.ArticleActivityWeb;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_activiy.MyMessageActivity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.part_activiy.YaoYiYaoActivity;
import com.tellevan.setting.Feedback;
import com.tellevan.setting.SettingActivity;
import com.tellevan.setting.Version;
import com.tellevan.ui.InitAcitvity;
import com.tellevan.ui.MainActivity;
import com.utils.PerfHelper;

/** Messages, feedback, about, cache, banner pages, prize codes, shake and reminders. */
@Config(instrumentedPackages = "com.tellevan.notification")
public class SettingsTest extends AppTestBase {

	/**
	 * Each test begins as logged-in user 1; a test that needs a logged-out user clears the flag
	 * itself, as the banner test does.
	 */
	@Before
	public void logIn() {
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("usernameid", "1");
	}

	static void waitShows(final Activity a, final String text) throws Exception {
		CustomerBrowseTest.waitShows(a, text);
	}

	@Test
	public void messagesListTheUsersMessages() throws Exception {
		AccountTest.settings().findViewById(R.id.setting_item_4).performClick();
		MyMessageActivity messages = follow(MyMessageActivity.class);
		// Waits for the first message, then checks that a second one is also listed.
		waitShows(messages, "欢迎使用e家快送");
		assertTrue(shows(messages, "元旦正常送餐"));
	}

	@Test
	public void feedbackIsStoredAndClosesTheScreen() throws Exception {
		AccountTest.settings().findViewById(R.id.setting_item_5).performClick();
		final Feedback feedback = follow(Feedback.class);
		((EditText) feedback.findViewById(R.id.edittext1)).setText("送餐很快");
		feedback.findViewById(R.id.send_btn).performClick();
		// Waits for the screen to finish, then checks that the backend's first feedback row holds
		// the typed text and that the toast appeared.
		AccountTest.waitFinished(feedback);
		assertEquals("送餐很快", backend.table("feedback").get(0).getString("content"));
		assertEquals("感谢您的反馈", lastToast());
	}

	@Test
	public void aboutChecksTheVersionAndOpensTheLicence() throws Exception {
		AccountTest.settings().findViewById(R.id.setting_item_6).performClick();
		Version about = follow(Version.class);
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_code)).getText().toString());
		about.findViewById(R.id.item1).performClick();
		// At first the version check gives the toast; after the backend's stored version is raised
		// to 2.0, the same tap must show the update dialog instead.
		CheckoutTest.waitToast("你现在是最新版本");
		backend.db.getJSONObject("version").put("version", "2.0");
		about.findViewById(R.id.item1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "检测有更新，是否更新".equals(CustomerBrowseTest.shadowMessage());
			}
		});
		about.findViewById(R.id.item2).performClick();
		ArticleActivityWeb page = follow(ArticleActivityWeb.class);
		settle();
		// The licence page's url must end with the eula path and the logged-in user id 1.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/eula.html?userId=1"));
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsZero() throws Exception {
		// A database row and a file under images in the cache directory give the cache something
		// to clear; once confirmed, both must be gone and the size label must read 0kb.
		DBHelper.getDBHelper().insert("hot0", "{}", "hot");
		SettingActivity settings = AccountTest.settings();
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/x");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		settings.findViewById(R.id.setting_item_7).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除缓存？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CheckoutTest.waitToast("缓存清理完毕");
		settle();
		assertEquals("0kb", ((TextView) settings.findViewById(R.id.text_size)).getText().toString());
		assertFalse(cached.exists());
		assertEquals(0, DBHelper.getDBHelper().counts("listinfo", null));
	}

	/** Opens the home banner of that title, as a tap on it does. */
	static ArticleActivityWeb openBanner(MainActivity main, final String title) throws Exception {
		// Each attempt moves through every page without animation and clicks each child view; the
		// first click whose started intent carries an item with that title ends the wait, and any
		// other intent is cleared so it doesn't stay in the queue.
		final ViewPager pager = find(tab(main), R.id.viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is read again at every step, because it stays null until the banners
				// arrive; a null adapter gives false, and the wait tries again.
				for (int page = 0; pager.getAdapter() != null && page < pager.getAdapter().getCount(); page++) {
					pager.setCurrentItem(page, false);
					for (int i = 0; i < pager.getChildCount(); i++) {
						pager.getChildAt(i).performClick();
						Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
						// The matching intent is left in the queue so that follow can start it.
						if (next != null && ((Listitem) next.getSerializableExtra("item")).title.equals(title)) {
							return true;
						}
						shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
					}
				}
				return false;
			}
		});
		return follow(ArticleActivityWeb.class);
	}

	@Test
	public void bannersOpenTheirPagesAndTheShakePageAsksLoggedOutUsersToLogIn() throws Exception {
		// The area id is written before startApp, so the home page loads that area's banners.
		PerfHelper.setInfo("nowareid", "1");
		MainActivity main = startApp();
		ArticleActivityWeb page = openBanner(main, "午餐特惠");
		settle();
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/page/1.html?userId=1"));
		assertEquals(android.view.View.GONE, page.findViewById(R.id.view).getVisibility());
		// The flag is cleared between the two banners: the shake page must then show its view, and
		// both of its buttons must send the logged-out user to login.
		PerfHelper.setInfo("p_user_login", false);
		page = openBanner(main, "摇一摇赢大奖");
		assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.view).getVisibility());
		page.findViewById(R.id.huodong_yaoyiyao_btn).performClick();
		follow(Login_dailog_Activity.class);
		page.findViewById(R.id.huodong_wodejianghao_btn).performClick();
		follow(Login_dailog_Activity.class);
	}

	static SimpleActivity prizeCodes() {
		// Builds a new SimpleActivity on page 9 for each call, so every call loads the prize codes
		// again.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class).putExtra("BUNDLE_KEY_PAGE", 9);
		return Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
	}

	@Test
	public void aPrizeCodeIsCopiedWithATap() throws Exception {
		SimpleActivity page = prizeCodes();
		waitShows(page, "JH20261201");
		assertTrue(shows(page, "到期时间:2099-12-31") && shows(page, "复制"));
		((ListView) page.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.login_out).performClick();
		assertEquals("已将奖号复制到剪贴板", lastToast());
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("JH20261201", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aShakeDrawsAPrizeThatThenShowsAmongThePrizeCodes() throws Exception {
		Listitem event = new Listitem();
		event.nid = "2";
		event.des = "shake";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YaoYiYaoActivity.class).putExtra("item", event);
		// Robolectric's sensor manager offers no accelerometer until one is added, and this must
		// happen before the page is built, so that setup can register with it and receive the
		// event.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		final YaoYiYaoActivity shakePage = Robolectric.buildActivity(YaoYiYaoActivity.class, intent).setup().get();
		// One accelerometer event with readings 30, 5 and 9 is delivered to every registered
		// listener.
		shadowOf((SensorManager) shakePage.getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 5, 9 }).build());
		waitShows(shakePage, "恭喜中奖：免费午餐券");
		// The drawn prize is row 1 of the backend's prizes table, its second entry; its code must
		// appear on the page and, later, among the prize codes.
		final String code = backend.table("prizes").get(1).getString("code");
		assertTrue(shows(shakePage, "奖号：" + code));
		// Tapping yaoyiyao_jixutext must set yaobuyao back to true and hide the win text.
		shakePage.findViewById(R.id.yaoyiyao_jixutext).performClick();
		settle();
		assertTrue(shakePage.yaobuyao);
		assertFalse(shows(shakePage, "恭喜中奖"));
		waitShows(prizeCodes(), code);
	}

	@Test
	public void theLunchReminderShowsInsideItsWindowOnWeekdays() throws Exception {
		// The clock is set to 11:00 on today's date, and the expected count depends on the real
		// day of the week: 1 on a Monday, 0 on a Saturday or Sunday.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 11);
		at.set(Calendar.MINUTE, 0);
		SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		int day = at.get(Calendar.DAY_OF_WEEK);
		boolean weekday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
		assertEquals(weekday ? 1 : 0, shadowOf(nm).size());
		if (weekday) {
			// The notification is looked up by id 0x1234, and its content intent must open
			// InitAcitvity.
			Notification shown = shadowOf(nm).getNotification(0x1234);
			Intent open = shadowOf(shown.contentIntent).getSavedIntent();
			assertEquals(InitAcitvity.class.getName(), open.getComponent().getClassName());
		}
		// The clock moves to 13:00 and earlier notifications are cancelled; a second start command
		// must then post nothing.
		at.set(Calendar.HOUR_OF_DAY, 13);
		SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
		nm.cancelAll();
		Robolectric.buildService(MyService.class).create().startCommand(0, 2);
		assertEquals(0, shadowOf(nm).size());
	}
}
