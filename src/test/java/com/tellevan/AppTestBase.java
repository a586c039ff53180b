package com.tellevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tellevan.backend.StandInBackend;
import com.tellevan.ui.InitAcitvity;
import com.tellevan.ui.MainActivity;

/**
 * Starts the stand-in backend for each test and drives the app as its launcher does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = { HostShadows.SdkSandbox.class, HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class })
public abstract class AppTestBase {

	protected StandInBackend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new StandInBackend("stubs/backend/seed.json");
		backend.start(StandInBackend.DEFAULT_PORT);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** An order of user 1 with seller 1, as a customer's checkout leaves it. */
	protected void sellerOrder(String total, String status) throws Exception {
		backend.db.getJSONArray("orders").put(new JSONObject().put("id", "" + (backend.table("orders").size() + 1)).put("sellerId", "1").put("userId", "1")
				.put("total", total).put("status", status).put("payType", "unpaid").put("mealtime", "11:45").put("createTime", "2026-12-17 10:00")
				.put("commodities", new JSONArray().put(new JSONObject().put("title", "红烧肉饭").put("price", "18").put("number", "2").put("logo", "dish_1.png"))));
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets background work that is already under way finish. */
	public static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Lets the screen send its list request (200 ms after it opens), closes it, then lets the reply arrive. */
	public static void closeBeforeTheList(ActivityController<?> screen) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		screen.pause().stop().destroy();
		settle();
	}

	/** Starts the app from its launcher and returns the tab screen it opens. */
	public static ActivityController<MainActivity> mainController;

	public static MainActivity startApp() throws Exception {
		Activity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		Intent next = shadowOf(init).getNextStartedActivity();
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		return mainController.get();
	}

	/** Starts the activity that the app started last. */
	public static <T extends Activity> T follow(Class<T> type) {
		return followController(type).get();
	}

	public static <T extends Activity> ActivityController<T> followController(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + next, next != null && next.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, next).setup();
	}

	/** The activity that the tab screen shows now. */
	public static Activity tab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The view of that id, once the activity shows it. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(final Activity a, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id) != null;
			}
		});
		return (T) a.findViewById(id);
	}

	/** Taps row position of the list, counting its headers. */
	public static void tapRow(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Taps the rows that show the text. */
	public static void tapRowShowing(AbsListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				tapRow(list, i);
			}
		}
	}

	public static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text shown under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	public static boolean shows(Activity activity, String text) {
		return texts(activity.getWindow().getDecorView()).toString().contains(text);
	}
}
