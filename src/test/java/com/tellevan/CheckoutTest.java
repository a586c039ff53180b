/*
 * Drives checkout, payment, my orders and coupons against the backend that AppTestBase starts,
 * with a logged-in user and a chosen building put into preferences before each test. Most tests
 * build the seller checkout from an intent shaped like the cart's, click its views, and check
 * toasts, shown texts and the rows the backend stored. Where one screen opens another, the test
 * builds the second with follow and hands its result back by hand through receiveResult. The
 * checkout and readyOrder helpers are shared, and the later tests open the tab screen through
 * startApp to reach my orders and coupons.
 */
package com.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.entity.CommodityMsg;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.DingdanActivity;
import com.tellevan.part_activiy.DingdanShangJiaActivity;
import com.tellevan.part_activiy.MyCityActivity;
import com.tellevan.part_activiy.MyLouchengActivity;
import com.tellevan.part_activiy.MyLunchActivity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.ui.MainActivity;
import com.utils.PerfHelper;

/** Checkout, payment, my orders and coupons. */
public class CheckoutTest extends AppTestBase {

	@Before
	public void logIn() {
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("usernameid", "1");
		PerfHelper.setInfo("username", "王先生");
		PerfHelper.setInfo("userphone", "13800000001");
		PerfHelper.setInfo("nowbusinessid", "1");
		PerfHelper.setInfo("nowbusinessname", "中心商圈");
		PerfHelper.setInfo("nowbuildingid", "1");
		PerfHelper.setInfo("nowbuildingname", "阳光大厦");
	}

	/**
	 * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
	 * is not on screen.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls through waitFor until the latest toast equals the text; comparing as text.equals(...)
	 * keeps a null toast from throwing.
	 */
	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(lastToast());
			}
		});
	}

	/** The seller checkout as the cart opens it, with the given dishes (id, price, count). */
	static ActivityController<DingdanShangJiaActivity> checkout(String sellerId, String freight, String deliveryMoney, String huodong, Object... dishes) throws Exception {
		// Reads dishes in groups of three (id, price, count); a length that is not a multiple of
		// three runs past the array, and a count that is not an Integer fails the cast.
		ArrayList<CommodityMsg> cart = new ArrayList<CommodityMsg>();
		for (int i = 0; i < dishes.length; i += 3) {
			CommodityMsg c = new CommodityMsg();
			c.id = (String) dishes[i];
			c.title = "菜" + c.id;
			c.newPrice = (String) dishes[i + 1];
			c.num = (Integer) dishes[i + 2];
			cart.add(c);
		}
		// The extras mirror what the cart sends for a seller order: type lunch, seller yes, the
		// activity list as JSON, the freight and the minimum delivery money.
		Intent intent = new Intent().putExtra("item", (Serializable) cart).putExtra("type", "lunch").putExtra("seller", "yes")
				.putExtra("sellerId", sellerId).putExtra("huodong", huodong).putExtra("freight", freight).putExtra("deliveryMoney", deliveryMoney);
		// Gives the intent an explicit component, so it names DingdanShangJiaActivity like an
		// intent the app starts itself.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), DingdanShangJiaActivity.class);
		ActivityController<DingdanShangJiaActivity> controller = Robolectric.buildActivity(DingdanShangJiaActivity.class, intent).setup();
		// Lets the screen's startup requests finish before any caller reads its views.
		settle();
		return controller;
	}

	/**
	 * Two reduce activities: 3 off from a total of 20 and 8 off from 40.
	 */
	static final String ACTIVITIES = "[{\"title\":\"满20减3\",\"model\":\"reduce\",\"total\":\"20\",\"reduce\":\"3\"},{\"title\":\"满40减8\",\"model\":\"reduce\",\"total\":\"40\",\"reduce\":\"8\"}]";

	@Test
	public void aSellerOrderWithACouponIsPlacedAndShowsInMyOrders() throws Exception {
		// Seller 1 with freight 2 and minimum 15; dishes 18 × 1 and 16 × 1 sum to 34.
		ActivityController<DingdanShangJiaActivity> controller = checkout("1", "2", "15", ACTIVITIES, "1", "18", 1, "2", "16", 1);
		DingdanShangJiaActivity order = controller.get();
		assertEquals("王先生", text(order, R.id.user_name));
		// Cash on delivery is chosen but floor, time and room are still empty, so sending only
		// shows the fill-everything-in toast.
		order.findViewById(R.id.user_pay_hdfk).performClick();
		order.findViewById(R.id.send_btn).performClick();
		assertEquals("请将信息填写完整，以便我们更好的服务", lastToast());

		// The floor picker is built from the intent the order screen started and waits for its two
		// floors before row 1 is tapped.
		order.findViewById(R.id.user_loucheng).performClick();
		MyLouchengActivity floors = follow(MyLouchengActivity.class);
		final ListView floorList = (ListView) floors.findViewById(R.id.list2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return floorList.getAdapter() != null && floorList.getAdapter().getCount() == 2;
			}
		});
		tapRow(floorList, 1);
		// Pausing and resuming the order screen is what makes it show the floor picked on the
		// other screen, as the next check needs.
		controller.pause().resume();
		assertEquals("8层", text(order, R.id.user_loucheng));

		order.findViewById(R.id.user_go_date).performClick();
		// The first item of the delivery-time dialog is 11:45 for this seller.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("11:45", text(order, R.id.user_go_date));

		order.findViewById(R.id.user_youhuijuan_view).performClick();
		// The controller is kept so its result intent can be read after the coupon row is tapped.
		ActivityController<SimpleActivity> couponPage = followController(SimpleActivity.class);
		final ListView coupons = (ListView) find(couponPage.get(), R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1 + 1;
			}
		});
		// The coupon page must show its 5 value before row 0 is picked.
		assertTrue(shows(couponPage.get(), "5"));
		tapRow(coupons, 0);
		assertTrue(couponPage.get().isFinishing());
		// Robolectric does not pass the result between separately built activities, so the coupon
		// page's result intent is delivered to the order screen by hand under request code 101.
		shadowOf(order).receiveResult(new Intent(order, SimpleActivity.class), 101, shadowOf(couponPage.get()).getResultIntent());
		assertEquals("5元优惠劵", text(order, R.id.user_youhuijuan));
		// The expected 28 equals 34 − 3 (the 20-threshold activity) − 5 (the coupon) + 2 (the
		// freight shown after it).
		assertEquals("￥28.00元   邮费:2元", text(order, R.id.menu_price_text));

		((EditText) order.findViewById(R.id.user_fanghao)).setText("808");
		// With the room number filled in, sending stores exactly one order, which the wait below
		// checks before reading it.
		order.findViewById(R.id.send_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.table("orders").size() == 1;
			}
		});
		JSONObject stored = backend.table("orders").get(0);
		assertEquals("28", stored.getString("total"));
		assertEquals("unshipment", stored.getString("status"));
		// The coupon row in the backend is marked used once the order goes through.
		assertEquals("used", backend.table("coupons").get(0).getString("status"));

		// Tab m_part_2 lists the new order with its total, dish name and waiting-for-delivery
		// status.
		final MainActivity main = startApp();
		main.findViewById(R.id.m_part_2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(main, "¥28.00") && shows(main, "红烧肉饭") && shows(main, "待送餐");
			}
		});
	}

	@Test
	public void checkoutRefusesWhatCanNotBeOrdered() throws Exception {
		// A dish count of 0 leaves nothing to order, so sending shows the no-set-meal toast.
		DingdanShangJiaActivity order = checkout("1", "2", "15", ACTIVITIES, "1", "18", 0).get();
		order.findViewById(R.id.send_btn).performClick();
		assertEquals("未添加套餐", lastToast());
		// Seller 3 needs 20 and the only dish costs 12, so the minimum-delivery toast comes up.
		order = checkout("3", "3", "20", "[]", "5", "12", 1).get();
		order.findViewById(R.id.send_btn).performClick();
		assertEquals("金额未达到最低配送金额20元", lastToast());
		// For seller 2 with empty freight the time picker refuses with the no-delivery-time toast
		// instead of opening.
		order = checkout("2", "", "10", "[]", "4", "22", 1).get();
		order.findViewById(R.id.user_go_date).performClick();
		assertEquals("暂无送餐时间", lastToast());
	}

	/**
	 * Sets the stored room and floor ids, orders one dish at 18 from seller 1, writes the floor
	 * text straight into the field instead of using the picker, takes the second delivery time,
	 * picks the given payment button and sends.
	 */
	static DingdanShangJiaActivity readyOrder(int payButton) throws Exception {
		PerfHelper.setInfo("usersjid", "808");
		PerfHelper.setInfo("nowfloorid", "2");
		DingdanShangJiaActivity order = checkout("1", "2", "15", ACTIVITIES, "1", "18", 1).get();
		((EditText) order.findViewById(R.id.user_fanghao)).setText("808");
		((TextView) order.findViewById(R.id.user_loucheng)).setText("8层");
		order.findViewById(R.id.user_go_date).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		order.findViewById(payButton).performClick();
		order.findViewById(R.id.send_btn).performClick();
		return order;
	}

	@Test
	public void alipayComesBackUnpaidAndWechatPayNeedsItsApp() throws Exception {
		// Paying with Alipay ends with the screen finishing; the stored order stays unpaid and the
		// toast names its orderCode.
		final DingdanShangJiaActivity order = readyOrder(R.id.user_pay_zhifubao);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return order.isFinishing();
			}
		});
		JSONObject stored = backend.table("orders").get(0);
		assertEquals("unpaid", stored.getString("status"));
		assertEquals("订单" + stored.getString("orderCode") + "未支付", lastToast());
		// The WeChat button only shows the update-your-app toast, and the order count staying at 1
		// shows no second order was stored.
		readyOrder(R.id.user_pay_wx);
		assertEquals("目前版本微信暂不支持支付，请更新到最新版本", lastToast());
		assertEquals(1, backend.table("orders").size());
	}

	@Test
	public void platformLunchIsOrderedThroughItsOwnCheckout() throws Exception {
		// Goes from the home shortcut to the platform lunch list, adds one dish and opens the
		// platform checkout, which shows the 20-threshold lunch activity.
		CustomerBrowseTest.onHome(startApp(), R.id.mian_part_btn_1).performClick();
		final Activity lunch = follow(MyLunchActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(lunch, "红烧肉饭");
			}
		});
		assertTrue(shows(lunch, "宫保鸡丁饭"));
		CustomerBrowseTest.rowOf(lunch, "红烧肉饭").findViewById(R.id.listitem_jia).performClick();
		lunch.findViewById(R.id.dingdan_btn).performClick();
		DingdanActivity order = follow(DingdanActivity.class);
		settle();
		assertTrue(shows(order, "红烧肉饭") && shows(order, "午餐满20减3"));
		order.findViewById(R.id.user_address).performClick();
		MyCityActivity city = follow(MyCityActivity.class);
		tapRowShowing((ListView) city.findViewById(R.id.list2), "国贸中心");
		// The address picker's result goes back to the order screen by hand under request code
		// 102.
		shadowOf(order).receiveResult(new Intent(order, MyCityActivity.class), 102, shadowOf(city).getResultIntent());
		assertEquals("中心商圈  国贸中心", text(order, R.id.user_address));
		((EditText) order.findViewById(R.id.user_fanghao)).setText("808");
		((TextView) order.findViewById(R.id.user_loucheng)).setText("8层");
		order.findViewById(R.id.user_go_date).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		order.findViewById(R.id.user_pay_hdfk).performClick();
		order.findViewById(R.id.send_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.table("orders").size() == 1;
			}
		});
		// Delivery time item 0 here is 11:30, and the building stored is the one picked on the
		// address screen.
		assertEquals("11:30", backend.table("orders").get(0).getString("mealtime"));
		assertEquals("国贸中心", backend.table("orders").get(0).getString("buildingName"));
		// With the backend's dishes emptied, delivering result 100 to the lunch screen makes it
		// reload and drop the dish.
		backend.db.put("commodities", new JSONArray());
		shadowOf(lunch).receiveResult(new Intent(lunch, DingdanActivity.class), 100, null);
		settle();
		assertFalse(shows(lunch, "红烧肉饭"));
	}

	@Test
	public void myOrdersDeleteUnpaidOnesAndAskLoggedOutUsersToLogIn() throws Exception {
		// The Alipay order from readyOrder is shown as ¥17.00 and the order added by sellerOrder
		// as ¥36.00; both are unpaid.
		readyOrder(R.id.user_pay_zhifubao);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.table("orders").size() == 1;
			}
		});
		sellerOrder("36", "unpaid");
		final MainActivity main = startApp();
		main.findViewById(R.id.m_part_2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(main, "¥17.00") && shows(main, "¥36.00");
			}
		});
		ListView orders = (ListView) tab(main).findViewById(R.id.listview);
		// Clicking the button on each of the two rows removes both orders from the backend and
		// their unpaid labels from the screen.
		orders.getChildAt(0).findViewById(R.id.listitem_zhifu_queren).performClick();
		orders.getChildAt(1).findViewById(R.id.listitem_zhifu_queren).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.table("orders").isEmpty() && !shows(main, "待付款");
			}
		});
		// Clearing the login flag and cycling the tab screen makes the orders tab show its log-in
		// prompt.
		PerfHelper.setInfo("p_user_login", false);
		mainController.pause().resume();
		assertTrue(shows(main, "登录后查看订单"));
	}

	@Test
	public void theCouponRowListsTheUsersCoupons() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.m_part_3).performClick();
		// Row setting_item_3 on tab m_part_3 opens the coupon page, which must list unused, used
		// and expired coupons.
		tab(main).findViewById(R.id.setting_item_3).performClick();
		final SimpleActivity page = follow(SimpleActivity.class);
		assertEquals("我的优惠券", text(page, R.id.title_title));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(page, "未使用") && shows(page, "已使用") && shows(page, "已过期");
			}
		});
		assertTrue(shows(page, "有效期至:2099-12-31"));
	}
}
