/*
 * Drives the browsing side of the app against the backend seeded for each test: the update prompt,
 * building picker, home list and shortcuts, categories, seller page and cart. Each screen opened
 * from another is built by follow from the intent the first one started, and follow asserts which
 * activity that intent names. The tab host, the home fragment and the seller's menu page hold
 * repeated ids, so onHome and cart pick the right copy, and rowOf, tapRowShowing and findText find
 * views by the text they show.
 */
package com.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidumap.ArticleOverlay;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.DingdanShangJiaActivity;
import com.tellevan.part_activiy.Login_dailog_Activity;
import com.tellevan.part_activiy.MyCityActivity;
import com.tellevan.part_activiy.MyHotLunchActivity;
import com.tellevan.part_activiy.MyLunchActivity;
import com.tellevan.part_activiy.SellerActivity;
import com.tellevan.part_activiy.Shangjia_Activity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.ui.MainActivity;
import com.utils.PerfHelper;

/** Start, location, home page, categories, seller page and cart. */
public class CustomerBrowseTest extends AppTestBase {

	static void waitShows(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(a, text);
			}
		});
	}

	@Test
	public void updateIsOfferedOnlyForAnotherVersion() throws Exception {
		startApp();
		settle();
		// With the seed version no dialog appears; after the backend's version is set to 2.0, a
		// second start must show the update prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		backend.db.getJSONObject("version").put("version", "2.0");
		startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "检测有更新，是否更新".equals(shadowMessage());
			}
		});
	}

	static String shadowMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the latest dialog's message through its shadow, giving null when no dialog has
		// been shown.
		return dialog == null ? null : String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
	}

	@Test
	public void pickingABuildingSavesItAndReloadsTheHomeList() throws Exception {
		MainActivity main = startApp();
		waitShows(main, "面面俱到");
		onHome(main, R.id.main_address_btn).performClick();
		MyCityActivity city = follow(MyCityActivity.class);
		assertTrue(shows(city, "东区") && shows(city, "西区"));
		// Picking the first business fills list2 and shows the letter bar; its first building is
		// 国贸中心, but row 1 is tapped, and that stores building id 1 and turns isOpenLunch on.
		tapRow((ListView) city.findViewById(R.id.list1), 0);
		ListView buildings = (ListView) city.findViewById(R.id.list2);
		assertEquals(View.VISIBLE, city.findViewById(R.id.cityLetterListView).getVisibility());
		assertEquals("国贸中心", ((TextView) buildings.getAdapter().getView(0, null, buildings).findViewById(R.id.name)).getText().toString());
		tapRow(buildings, 1);
		assertTrue(city.isFinishing());
		assertEquals("1", PerfHelper.getStringData("nowbuildingid"));
		assertTrue(PerfHelper.getBooleanData("isOpenLunch"));
		// The picker was built on its own, so going back to the tab screen is simulated by pausing
		// and resuming it, which reloads the home list for the new building.
		mainController.pause().resume();
		final Activity home = tab(main);
		waitShows(home, "好味快餐");
		settle();
		assertTrue(shows(home, "中心商圈") && shows(home, "阳光大厦"));
		assertFalse(shows(home, "面面俱到"));
	}

	/** The home fragment's view of that id: the tab's own bar, which holds the same ids, is hidden. */
	static View onHome(MainActivity main, int id) throws Exception {
		find(tab(main), R.id.listview);
		// The home fragment is registered under the id of main_address_btn turned into text.
		return ((FragmentActivity) tab(main)).getSupportFragmentManager().findFragmentByTag(R.id.main_address_btn + "").getView().findViewById(id);
	}

	static void pickBuilding(MainActivity main, String business, String building) throws Exception {
		onHome(main, R.id.main_address_btn).performClick();
		MyCityActivity city = follow(MyCityActivity.class);
		// Taps by shown text, so the row order of either list does not matter; each matching row
		// is tapped.
		tapRowShowing((ListView) city.findViewById(R.id.list1), business);
		tapRowShowing((ListView) city.findViewById(R.id.list2), building);
		assertTrue(city.isFinishing());
	}

	@Test
	public void aStoredAreaThatIsGoneStillSwitchesAndTheLetterBarFollowsTheLastBusiness() throws Exception {
		MainActivity main = startApp();
		waitShows(tab(main), "面面俱到");
		// Stores area id 9 before opening the picker, so the picker starts from an area it does
		// not list.
		PerfHelper.setInfo("nowareid", "9");
		onHome(main, R.id.main_address_btn).performClick();
		switchAreaThenBusinesses(follow(MyCityActivity.class));
	}

	/** Area 东区 from an unknown stored area, 科技园 then 中心商圈, then the letter Y. */
	static void switchAreaThenBusinesses(Activity city) throws Exception {
		// The area buttons are found by tag inside the scroll bar; tag 1 is the area the helper's
		// comment names.
		city.findViewById(R.id.title_horizontalScrollView_layout).findViewWithTag("1").performClick();
		ListView businesses = (ListView) city.findViewById(R.id.list1);
		tapRowShowing(businesses, "科技园");
		tapRowShowing(businesses, "中心商圈");
		settle();
		View letters = city.findViewById(R.id.cityLetterListView);
		// A single ACTION_DOWN at x 1 and three quarters down the letter bar (y 300 for a bar 400
		// high) must select row 1 of the buildings of the last business tapped.
		letters.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 3 / 4, 0));
		settle();
		assertEquals(1, ((ListView) city.findViewById(R.id.list2)).getSelectedItemPosition());
	}

	@Test
	public void theHomeShortcutsFollowTheDistrictsLunch() throws Exception {
		MainActivity main = startApp();
		waitShows(tab(main), "我的午餐");
		// texts skips views that are not visible, so a count of one shows the tab's own bar with
		// the same labels is hidden.
		assertEquals(1, Collections.frequency(texts(tab(main).getWindow().getDecorView()), "地址"));
		pickBuilding(main, "中心商圈", "阳光大厦");
		onHome(main, R.id.mian_part_btn_1).performClick();
		follow(MyLunchActivity.class);
		onHome(main, R.id.mian_part_btn_2).performClick();
		follow(MyHotLunchActivity.class);
		// After switching to the other building, shortcut 2 opens a seller list instead of the
		// hot-lunch screen, and tapping a seller there opens its page.
		pickBuilding(main, "科技园", "创新楼");
		onHome(main, R.id.mian_part_btn_2).performClick();
		SimpleActivity hot = follow(SimpleActivity.class);
		waitShows(hot, "面面俱到");
		tapRowShowing((ListView) hot.findViewById(R.id.listview), "面面俱到");
		follow(SellerActivity.class);
	}

	@Test
	public void homeListLoadsTheNextPageAtItsEnd() throws Exception {
		JSONArray sellers = backend.db.getJSONArray("sellers");
		for (int i = 0; i < 11; i++) {
			// Each copy is parsed from seller 0's JSON text, so the eleven new sellers are
			// separate objects with ids 10 to 20.
			sellers.put(new JSONObject(sellers.getJSONObject(0).toString()).put("id", "" + (10 + i)).put("title", "店" + i));
		}
		MainActivity main = startApp();
		final ListView list = (ListView) find(tab(main), R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count is written as 2 + 10 + 1, with ten sellers between the extra rows the
				// list adds.
				return list.getAdapter() != null && list.getAdapter().getCount() == 2 + 10 + 1;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The selection near the end is set again on each poll, so scrolling repeats until
				// the next page raises the sellers to 13.
				list.setSelection(list.getAdapter().getCount() - 2);
				return list.getAdapter().getCount() == 2 + 13 + 1;
			}
		});
	}

	@Test
	public void aCategoryListsItsSellers() throws Exception {
		MainActivity main = startApp();
		final GridView grid = (GridView) find(tab(main), R.id.head_gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		// Position 2 is the third of the three categories, whose title and sellers are checked on
		// the opened screen.
		tapRow(grid, 2);
		Shangjia_Activity category = follow(Shangjia_Activity.class);
		assertEquals("水果", ((TextView) category.findViewById(R.id.title_title)).getText().toString());
		waitShows(category, "鲜果坊");
		assertFalse(shows(category, "甜蜜时光"));
	}

	static SellerActivity openSeller(String title) throws Exception {
		MainActivity main = startApp();
		final ListView list = (ListView) find(tab(main), R.id.listview);
		waitShows(tab(main), title);
		tapRowShowing(list, title);
		SellerActivity seller = follow(SellerActivity.class);
		// Waits for a remaining-count label, which only appears once the menu rows are shown.
		waitShows(seller, "剩余");
		return seller;
	}

	@Test
	public void aSellerShowsItsMenuAndShopInfo() throws Exception {
		SellerActivity seller = openSeller("好味快餐");
		assertTrue(shows(seller, "红烧肉饭") && shows(seller, "剩余20份"));
		View soldOut = rowOf(seller, "卤蛋");
		// A sold-out dish shows its sold-out mark and hides its plus button.
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.listitem_shouqing).getVisibility());
		assertEquals(View.GONE, soldOut.findViewById(R.id.listitem_jia).getVisibility());
		seller.findViewById(R.id.seller_item_2).performClick();
		settle();
		// The shop-info tab lists the activity titles joined by a comma and a space.
		assertTrue(shows(seller, "新店开张") && shows(seller, "满20减3, 满40减8"));
		findText(seller, "阳光大厦1层").performClick();
		// Tapping the address line opens the map screen with the shop's coordinates.
		ArticleOverlay map = follow(ArticleOverlay.class);
		assertTrue(shows(map, "经度 120.1551，纬度 30.2741"));
	}

	/** The seller screen's own order button; its menu page holds another of that id. */
	static View cart(Activity seller) {
		ViewGroup root = (ViewGroup) seller.findViewById(R.id.pager).getParent();
		// The order button is the last child of the pager's parent.
		return root.getChildAt(root.getChildCount() - 1);
	}

	static View rowOf(Activity a, String title) {
		// Searches only rows that are laid out now, not every adapter row, and fails the test if
		// none shows the title.
		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(title)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	static View findText(Activity a, String text) {
		// Clicks go to the parent of the first matching text view; with no match, getParent is
		// called on null and throws.
		return (View) findTextIn(a.getWindow().getDecorView(), text).getParent();
	}

	static View findTextIn(View v, String text) {
		// Depth first and exact match; unlike texts, hidden views are searched too.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = findTextIn(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theCartCountsDishesAndLeadsToCheckout() throws Exception {
		SellerActivity seller = openSeller("好味快餐");
		rowOf(seller, "红烧肉饭").findViewById(R.id.listitem_jia).performClick();
		// Adding and removing one dish leaves the cart empty, so opening it gives the
		// choose-a-dish toast.
		rowOf(seller, "红烧肉饭").findViewById(R.id.listitem_jian).performClick();
		cart(seller).performClick();
		assertEquals("赶快选择你心仪的套餐吧！", lastToast());
		rowOf(seller, "红烧肉饭").findViewById(R.id.listitem_jia).performClick();
		rowOf(seller, "红烧肉饭").findViewById(R.id.listitem_cancel).performClick();
		// The cancel button clears the dish, leaving the count text empty.
		assertEquals("", ((TextView) cart(seller).findViewById(R.id.menu_num_text)).getText().toString());
		rowOf(seller, "红烧肉饭").findViewById(R.id.listitem_jia).performClick();
		rowOf(seller, "红烧肉饭").findViewById(R.id.listitem_jia).performClick();
		rowOf(seller, "宫保鸡丁饭").findViewById(R.id.listitem_jia).performClick();
		rowOf(seller, "宫保鸡丁饭").findViewById(R.id.listitem_jian).performClick();
		rowOf(seller, "宫保鸡丁饭").findViewById(R.id.listitem_jia).performClick();
		// The taps net two of the first dish and one of the second, so the cart shows 3.
		assertEquals("3份", ((TextView) cart(seller).findViewById(R.id.menu_num_text)).getText().toString());
		assertEquals("52.00", ((TextView) cart(seller).findViewById(R.id.menu_price_text)).getText().toString());
		// This class sets no login flag, so the first click opens the login screen and only the
		// second, after the flag is set, reaches checkout.
		cart(seller).performClick();
		follow(Login_dailog_Activity.class);
		PerfHelper.setInfo("p_user_login", true);
		cart(seller).performClick();
		DingdanShangJiaActivity checkout = follow(DingdanShangJiaActivity.class);
		assertTrue(shows(checkout, "红烧肉饭") && shows(checkout, "共3份"));
	}

	@Test
	public void aClosedSellerRefusesDishes() throws Exception {
		// Building 2 makes the seller 面面俱到 closed for ordering, so adding a dish shows the
		// past-ordering-time toast.
		PerfHelper.setInfo("nowbuildingid", "2");
		SellerActivity seller = openSeller("面面俱到");
		rowOf(seller, "牛肉面").findViewById(R.id.listitem_jia).performClick();
		settle();
		assertEquals("已经过了下单时间，明天再来吧!", lastToast());
	}
}
