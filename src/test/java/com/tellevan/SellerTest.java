/*
 * Robolectric tests of the seller side: login from the settings tab, the dish menu, orders,
 * withdrawals and the bank card, each checked on screen and against the backend's stored records.
 * sellerSettings writes the preferences of a logged-in seller, then opens the settings tab through
 * AccountTest.settings. page taps one settings row and returns the SimpleActivity that the tap
 * starts. Tests that need server data put it there first, with sellerOrder or by adding to
 * backend.db, and read results back with backend.find. The local shangjiabankcard table is filled
 * in the background, so tests wait on DBHelper counts before relying on it.
 */
package com.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_activiy.Seller_Update_OrderActivity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.setting.SettingActivity;
import com.utils.PerfHelper;

/** Seller login, dishes, orders, withdrawals and the bank card. */
public class SellerTest extends AppTestBase {

	/** The settings tab of a seller logged in as the login screen leaves one. */
	static SettingActivity sellerSettings() throws Exception {
		// These preferences are written before the settings tab is created, so the tab starts out
		// showing seller 2, logged in, with room 1 and its shop name.
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("usernameid", "2");
		PerfHelper.setInfo("usertype", "seller");
		PerfHelper.setInfo("userroom", "1");
		PerfHelper.setInfo("usersjname", "好味快餐");
		return AccountTest.settings();
	}

	/**
	 * Taps the settings row with that id and returns, through follow, the SimpleActivity that the
	 * tap starts.
	 */
	static SimpleActivity page(SettingActivity settings, int row) {
		settings.findViewById(row).performClick();
		return follow(SimpleActivity.class);
	}

	static void waitShows(Activity a, String text) throws Exception {
		CustomerBrowseTest.waitShows(a, text);
	}

	/**
	 * Replaces the whole text of the EditText with that id; an empty string clears the field.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void sellerLoginShowsTheSellerRows() throws Exception {
		SettingActivity settings = AccountTest.settings();
		settings.findViewById(R.id.setting_item_2).performClick();
		Login_dailog_Activity login = follow(Login_dailog_Activity.class);
		// The login screen opened from the seller row hides registration, password recovery and
		// login_view.
		assertEquals(View.GONE, login.findViewById(R.id.btn_zhuce).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btn_mimawangji).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_view).getVisibility());
		// Tapping login with no account entered must give the toast asserted below.
		login.findViewById(R.id.btn_login_login).performClick();
		assertEquals("输入账号", lastToast());
		AccountTest.login(login, "13900000002", "654321");
		AccountTest.waitFinished(login);
		// The seller login must have stored userroom as 1.
		assertEquals("1", PerfHelper.getStringData("userroom"));
		// The seller's bank card reaches the local shangjiabankcard table in the background;
		// waiting for exactly one row keeps the checks below from running ahead of it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return com.tellevan.dao.DBHelper.getDBHelper().counts("shangjiabankcard", null) == 1;
			}
		});
		// The settings tab is expected to re-read the stored login when the main activity resumes,
		// switching from the user rows to the seller rows and showing the seller's nickname.
		mainController.pause().resume();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_layout_shangjia).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.setting_layout_user).getVisibility());
		assertEquals("好味老板", ((TextView) settings.findViewById(R.id.setting_user_nickname)).getText().toString());
	}

	/**
	 * Waits until the adapter holds more than one entry, so that the child at index 1, used as the
	 * first dish row, exists; then returns the list.
	 */
	static SwipeListView dishes(Activity a) throws Exception {
		final SwipeListView list = find(a, R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		return list;
	}

	@Test
	public void aDishSwipedAsideCanBeDeleted() throws Exception {
		SettingActivity settings = sellerSettings();
		settings.findViewById(R.id.setting_item_s1).performClick();
		// A first menu is opened only to be handed to closeBeforeTheList; the row is then tapped
		// again to open the menu under test.
		closeBeforeTheList(followController(Seller_Update_OrderActivity.class));
		settings.findViewById(R.id.setting_item_s1).performClick();
		Seller_Update_OrderActivity menu = follow(Seller_Update_OrderActivity.class);
		SwipeListView list = dishes(menu);
		// The menu loads twice as it opens (on creation and on resume); both replies land first.
		settle();
		assertTrue(shows(menu, "￥18") && shows(menu, "剩余数量:20"));
		View row = list.getChildAt(1);
		assertEquals("宫保鸡丁饭", texts(row).get(texts(row).indexOf("宫保鸡丁饭")));
		// The drag runs along the row's vertical centre, from x 300 to 100 in steps 10 ms apart: a
		// leftward move of 200 pixels that SwipeListView must turn into an open row, as the
		// negative translation of the front view confirms.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y, 0));
		assertTrue(row.findViewById(R.id.swipelist_frontview).getTranslationX() < 0);
		// With the front view moved aside, the cancel button can be tapped; the deletion must
		// remove commodity 2 from the backend and, once settled, from the list.
		row.findViewById(R.id.listitem_cancel).performClick();
		CheckoutTest.waitToast("删除成功");
		assertEquals(null, backend.find("commodities", "id", "2"));
		settle();
		assertTrue(!shows(menu, "宫保鸡丁饭"));
	}

	@Test
	public void aNewDishWithAPhotoIsUploadedAndListed() throws Exception {
		startApp();
		settle();
		// startApp runs first here, and sellerSettings then opens the settings tab on top of it.
		sellerSettings().findViewById(R.id.setting_item_s1).performClick();
		Seller_Update_OrderActivity menu = follow(Seller_Update_OrderActivity.class);
		menu.findViewById(R.id.title_btn_right).performClick();
		SimpleActivity form = follow(SimpleActivity.class);
		settle();
		type(form, R.id.listitem_name, "酸菜鱼饭");
		type(form, R.id.listitem_jiage, "25");
		type(form, R.id.listitem_shuliang, "8");
		form.findViewById(R.id.listitem_type).performClick();
		// Item 0 of the type dialog must set the type text to 午餐, and the backend must later
		// record it as typeId 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("午餐", ((TextView) form.findViewById(R.id.listitem_type)).getText().toString());

		// A 600 by 900 PNG is written to the cache directory to be the picked photo; clearing the
		// started activities first makes the pick intent the next one in the queue.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		form.findViewById(R.id.listitem_icon).performClick();
		// The positive button of the photo dialog starts an ACTION_PICK for a result; answering it
		// with RESULT_OK and the file's uri hands the photo to the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		settle();
		form.findViewById(R.id.login_out).performClick();
		AccountTest.waitFinished(form);
		assertEquals("操作成功", lastToast());
		JSONObject dish = backend.find("commodities", "title", "酸菜鱼饭");
		assertEquals("25", dish.getString("newPrice"));
		assertEquals("1", dish.getString("typeId"));
		// The stored logo url must open and yield at least one byte, which shows that the photo
		// itself was uploaded, not just its name.
		assertTrue(new URL(dish.getString("logo")).openStream().read() != -1);
		// The menu is left, and a fresh settings tab opens it again; the new dish must then be
		// listed.
		menu.findViewById(R.id.title_back_view).performClick();
		sellerSettings().findViewById(R.id.setting_item_s1).performClick();
		waitShows(follow(Seller_Update_OrderActivity.class), "酸菜鱼饭");
	}

	@Test
	public void theSellerSeesItsOrders() throws Exception {
		// The order is seeded before the seller page opens, so it is present when the page loads;
		// the page title and the order's dish, amount and status are then checked.
		sellerOrder("38", "unshipment");
		SimpleActivity orders = page(sellerSettings(), R.id.setting_item_s3);
		assertEquals("商家订单", ((TextView) orders.findViewById(R.id.title_title)).getText().toString());
		waitShows(orders, "红烧肉饭");
		assertTrue(shows(orders, "¥38.00") && shows(orders, "待发货"));
	}

	@Test
	public void aWithdrawalLowersTheBalanceAndShowsInTheHistory() throws Exception {
		// An order of 46 and a bank card for seller 1 are put in the backend before the withdrawal
		// page opens, so the expected balance is 46.
		sellerOrder("46", "unshipment");
		backend.db.getJSONArray("bankcards").put(new JSONObject().put("id", "1").put("sellerId", "1").put("name", "李老板").put("number", "6222000011112222")
				.put("phone", "13900000002").put("address", "工商银行").put("isModify", "yes"));
		final SimpleActivity withdraw = page(sellerSettings(), R.id.setting_item_s2);
		waitShows(withdraw, "可提现金额46");
		// A withdrawal of 20 must clear the field and lower the balance from 46 to 26.
		type(withdraw, R.id.edittext_1, "20");
		withdraw.findViewById(R.id.btn_user_register_accomplish_register).performClick();
		CheckoutTest.waitToast("提现申请成功");
		assertEquals("", ((TextView) withdraw.findViewById(R.id.edittext_1)).getText().toString());
		waitShows(withdraw, "可提现金额26");
		// Page 8 of SimpleActivity is opened on its own; it must list the request as pending,
		// together with the card number and the amount 19.8.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class).putExtra("BUNDLE_KEY_PAGE", 8);
		SimpleActivity history = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
		waitShows(history, "待处理");
		assertTrue(shows(history, "6222000011112222") && shows(history, "19.8"));
	}

	@Test
	public void theBankCardIsBoundAndChangedOnlyOnce() throws Exception {
		SettingActivity settings = sellerSettings();
		// The card fetch is started by hand here, and the wait for one local row means the card
		// screen opened next can find an existing card.
		new com.tellevan.part_asynctask.GetShangJiaBankCardThread().start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return com.tellevan.dao.DBHelper.getDBHelper().counts("shangjiabankcard", null) == 1;
			}
		});
		// Two rounds, the first binding a card and the second changing it; each round opens page 1
		// afresh and submits an empty form first to get the toast asserted below, then sends all
		// four fields.
		for (String number : new String[] { "6222000011112222", "6222000033334444" }) {
			ActivityController<SimpleActivity> withdraw = Robolectric.buildActivity(SimpleActivity.class,
					new Intent(settings, SimpleActivity.class).putExtra("BUNDLE_KEY_PAGE", 1)).setup();
			settle();
			withdraw.get().findViewById(R.id.setting_item_1).performClick();
			final SimpleActivity card = follow(SimpleActivity.class);
			type(card, R.id.edittext_1, "");
			card.findViewById(R.id.btn_user_register_accomplish_register).performClick();
			assertEquals("信息填写完整", lastToast());
			type(card, R.id.edittext_1, "李老板");
			type(card, R.id.edittext_2, number);
			type(card, R.id.edittext_3, "13900000002");
			type(card, R.id.edittext_4, "工商银行");
			card.findViewById(R.id.btn_user_register_accomplish_register).performClick();
			AccountTest.waitFinished(card);
			// After each round the backend must hold the new number, and the local table must
			// catch up with it before the next round starts.
			assertEquals(number, backend.find("bankcards", "sellerId", "1").getString("number"));
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// The condition matches the local row against the number the backend now
					// holds, so the wait ends only once the local copy shows the change.
					return com.tellevan.dao.DBHelper.getDBHelper().counts("shangjiabankcard", "number='" + backend.find("bankcards", "sellerId", "1").getString("number") + "'") == 1;
				}
			});
		}
		// After the one allowed change, a third attempt must be refused with the toast asserted
		// below, instead of opening the card form.
		SimpleActivity withdraw = Robolectric.buildActivity(SimpleActivity.class, new Intent(settings, SimpleActivity.class).putExtra("BUNDLE_KEY_PAGE", 1)).setup().get();
		settle();
		withdraw.findViewById(R.id.setting_item_1).performClick();
		assertEquals("只支持修改一次，如有需要请联系客服", lastToast());
	}
}
