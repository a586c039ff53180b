/*
 * Robolectric tests that open screens directly from intents, or host fragments in a bare
 * FragmentActivity, then check what those screens show and where their buttons lead. open builds
 * an activity from an explicit intent carrying optional extras and runs it through setup. host
 * adds a support fragment to a fresh FragmentActivity and settles before returning it. Most tests
 * write PerfHelper preferences before startApp or before opening the screen under test, so the
 * values are in place when that screen is created. The AppTestBase helpers follow, settle, shows,
 * lastToast and waitFor tie each tap to its check.
 */
package com.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.DingdanActivity;
import com.tellevan.part_activiy.MyCityActivity;
import com.tellevan.part_activiy.MyHotLunchActivity;
import com.tellevan.part_activiy.MyLunchActivity;
import com.tellevan.part_activiy.OneMyCityActivity;
import com.tellevan.part_activiy.Part1Activity;
import com.tellevan.part_activiy.Part2Activity;
import com.tellevan.part_activiy.Part2_V2_Activity;
import com.tellevan.part_activiy.SellerActivity;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.part_activiy.MyScoreActivity;
import com.tellevan.part_fragment.HeadADFragment;
import com.tellevan.part_fragment.Seller_addmenu_Fragment;
import com.tellevan.part_fragment.Setting_msg_Fragment;
import com.tellevan.entity.Listitem;
import com.tellevan.entity.SellerItem;
import com.tellevan.setting.Feedback;
import com.tellevan.ui.PicInfoActivity;
import com.tellevan.user_activity.UserWangJiMima;
import com.utils.PerfHelper;

/** The screens that the tabs don't open, each from an intent. */
public class OtherScreensTest extends AppTestBase {

	/**
	 * Builds the activity from an explicit intent to type and drives it through Robolectric's
	 * setup (create, start, resume), so its views are ready on return; passing null for extras
	 * opens it with a bare intent.
	 */
	static <T extends Activity> T open(Class<T> type, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Only the extras of the passed intent are copied, so its component and action are ignored
		// and the target is always type.
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Delegates to CustomerBrowseTest's waiting helper, so tests here can call it unqualified.
	 */
	static void waitShows(Activity a, String text) throws Exception {
		CustomerBrowseTest.waitShows(a, text);
	}

	@Test
	public void theOlderHomePageShowsBannersAndItsShortcuts() throws Exception {
		startApp();
		// Waits until the kefuphone preference is non-empty, so the later check of the call
		// intent's number does not run before that value exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PerfHelper.getStringData("kefuphone").length() > 0;
			}
		});
		Part1Activity home = open(Part1Activity.class, null);
		// Opening Part1Activity starts OneMyCityActivity, which follow returns; the area picker's
		// texts are checked before the home page's banners.
		OneMyCityActivity first = follow(OneMyCityActivity.class);
		settle();
		assertTrue(shows(first, "中心商圈") && shows(first, "阳光大厦"));
		// The checks that follow run only after the 1/2 index text appears; the final step expects
		// that text to be absent when the saved ad reply lists no ads.
		waitShows(home, "1/2");
		settle();
		assertEquals(null, CustomerBrowseTest.shadowMessage());
		home.findViewById(R.id.mian_part_btn_1).performClick();
		follow(MyLunchActivity.class);
		home.findViewById(R.id.mian_part_btn_2).performClick();
		follow(MyHotLunchActivity.class);
		home.findViewById(R.id.main_address_btn).performClick();
		follow(MyCityActivity.class);
		home.findViewById(R.id.mian_part_btn_3).performClick();
		// The third button places a call rather than opening a screen, so its intent is read from
		// the activity's started-activity queue instead of through follow.
		Intent call = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getData().toString());
		// An adjson reply with code 0 and no ads is stored before a second home page is opened, so
		// that page is expected to show no 1/2 index.
		PerfHelper.setInfo("adjson", "{\"code\":0,\"msg\":\"暂无广告\"}");
		Part1Activity noBanners = open(Part1Activity.class, null);
		settle();
		assertFalse(shows(noBanners, "1/2"));
	}

	@Test
	public void theFirstRunPickerSwitchesFromAnUnknownArea() throws Exception {
		startApp();
		settle();
		// The area id is written after startup has settled and just before the picker is created,
		// so the picker reads 9 when it opens.
		PerfHelper.setInfo("nowareid", "9");
		CustomerBrowseTest.switchAreaThenBusinesses(open(OneMyCityActivity.class, null));
	}

	@Test
	public void theDrinksPageListsDrinksAndLeadsToCheckout() throws Exception {
		// A business id and the logged-in flag are stored before startApp, so the drinks page and
		// the checkout it leads to both find them.
		PerfHelper.setInfo("nowbusinessid", "1");
		PerfHelper.setInfo("p_user_login", true);
		startApp();
		settle();
		// A first drinks page is built and handed to closeBeforeTheList; every later check uses a
		// second, fresh instance.
		closeBeforeTheList(Robolectric.buildActivity(Part2Activity.class).setup());
		Part2Activity drinks = open(Part2Activity.class, null);
		waitShows(drinks, "珍珠奶茶");
		// One add followed by one remove leaves the cart empty, so the tap on the cart must give
		// the toast asserted below instead of opening checkout.
		CustomerBrowseTest.rowOf(drinks, "珍珠奶茶").findViewById(R.id.listitem_jia).performClick();
		CustomerBrowseTest.rowOf(drinks, "珍珠奶茶").findViewById(R.id.listitem_jian).performClick();
		CustomerBrowseTest.cart(drinks).performClick();
		assertEquals("赶快选择你心仪的套餐吧！", lastToast());
		CustomerBrowseTest.rowOf(drinks, "珍珠奶茶").findViewById(R.id.listitem_jia).performClick();
		// With one drink back in the cart, main_part2_btn_3 is tapped before the cart; the cart
		// then leads to DingdanActivity, whose order must list the drink.
		drinks.findViewById(R.id.main_part2_btn_3).performClick();
		CustomerBrowseTest.cart(drinks).performClick();
		DingdanActivity order = follow(DingdanActivity.class);
		settle();
		assertTrue(shows(order, "珍珠奶茶"));
	}

	@Test
	public void afternoonTeaListsSellersByType() throws Exception {
		PerfHelper.setInfo("nowbuildingid", "1");
		startApp();
		settle();
		Part2_V2_Activity tea = open(Part2_V2_Activity.class, null);
		waitShows(tea, "甜蜜时光");
		// The fruit seller is absent until its type row is tapped, which shows that the seller
		// list follows the chosen type.
		assertFalse(shows(tea, "鲜果坊"));
		final ListView types = (ListView) tea.findViewById(R.id.list);
		tapRowShowing(types, "水果");
		waitShows(tea, "鲜果坊");
		ListView sellers = (ListView) tea.findViewById(R.id.listview);
		// ListView positions count header views before the adapter's rows, so the first seller is
		// at getHeaderViewsCount(); with one header, that is position 1.
		tapRow(sellers, sellers.getHeaderViewsCount());
		follow(SellerActivity.class);
	}

	@Test
	public void theSimplePagesShowTheirLists() throws Exception {
		startApp();
		settle();
		PerfHelper.setInfo("userroom", "1");
		// A single intent is reused, and each putExtra overwrites BUNDLE_KEY_PAGE, so pages 4, 5
		// and 3 open in turn, each in a new SimpleActivity.
		Intent page = new Intent().putExtra("BUNDLE_KEY_PAGE", 4);
		waitShows(open(SimpleActivity.class, page), "剩余数量:20");
		page.putExtra("BUNDLE_KEY_PAGE", 5);
		waitShows(open(SimpleActivity.class, page), "好味快餐");
		page.putExtra("BUNDLE_KEY_PAGE", 3);
		waitShows(open(SimpleActivity.class, page), "甜蜜时光");
	}

	@Test
	public void theScoreScreenListsTheUsersOrders() throws Exception {
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("usernameid", "1");
		// An order is seeded through sellerOrder with 38 and unshipment; the score screen for user
		// 1 is expected to show that amount as ¥38.00.
		sellerOrder("38", "unshipment");
		waitShows(open(MyScoreActivity.class, null), "¥38.00");
	}

	@Test
	public void thePictureGalleryPagesThroughItsImages() throws Exception {
		startApp();
		Intent extras = new Intent().putExtra("img_list", new String[] { "http://localhost:8086/img/a.png", "http://localhost:8086/img/b.png" });
		// The gallery is built through its controller, not open, so that the same instance can be
		// recreated at the end.
		ActivityController<PicInfoActivity> galleryController = Robolectric.buildActivity(PicInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PicInfoActivity.class).putExtras(extras)).setup();
		PicInfoActivity gallery = galleryController.get();
		settle();
		// The index reads the current position plus one over the number of images: 1/2 on the
		// first page, then 2/2 after moving to item 1.
		assertEquals("1/2", ((TextView) gallery.findViewById(R.id.draw_title_index)).getText().toString());
		((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
		settle();
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.draw_title_index)).getText().toString());
		// The activity is recreated after the page change and then settled; nothing is asserted
		// afterwards, so the step only requires that the restart raises no exception.
		galleryController.recreate();
		settle();
	}

	@Test
	public void theSettingsFragmentShowsTheUserAndOpensItsRows() throws Exception {
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("usernickname", "小王");
		// The fragment is hosted on its own, so the nickname stored before it is created must
		// appear on screen.
		FragmentActivity host = host(Setting_msg_Fragment.newInstance(""));
		assertTrue(shows(host, "小王"));
		host.findViewById(R.id.setting_item_5).performClick();
		follow(Feedback.class);
	}

	/**
	 * Adds the fragment to the content view of an already resumed FragmentActivity, then calls
	 * settle, because commit only schedules the transaction; callers can query the fragment's
	 * views right away.
	 */
	static FragmentActivity host(android.support.v4.app.Fragment fragment) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		settle();
		return host;
	}

	@Test
	public void theAdFragmentLoadsItsPictureAndTheDishFormShowsItsSeller() throws Exception {
		Listitem ad = new Listitem();
		ad.icon = "http://localhost:8086/img/advert_1.png";
		// A fragment built from null is hosted first, only to show that it opens without an item;
		// the second carries an icon url, and the test waits until its ImageView has a drawable.
		host(HeadADFragment.newInstance(null));
		final FragmentActivity adHost = host(HeadADFragment.newInstance(ad));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) adHost.findViewById(R.id.head_ad_img)).getDrawable() != null;
			}
		});
		SellerItem seller = new SellerItem();
		seller.title = "好味快餐";
		// The arguments are set again, with the seller under the key item, before the form is
		// hosted; its name field must then show the seller's title.
		Seller_addmenu_Fragment form = Seller_addmenu_Fragment.newInstance(seller);
		Bundle args = new Bundle();
		args.putSerializable("item", seller);
		form.setArguments(args);
		assertEquals("好味快餐", ((TextView) host(form).findViewById(R.id.listitem_name)).getText().toString());
	}

	@Test
	public void theRecoveryScreenOpensWithItsLayoutAndAsksForBothFields() throws Exception {
		UserWangJiMima screen = open(UserWangJiMima.class, null);
		assertTrue(shows(screen, "找回密码"));
		// With both fields left empty, tapping the right title button must be refused with the
		// toast asserted below.
		screen.findViewById(R.id.title_btn_right).performClick();
		assertEquals("账号或者密码不能为空", lastToast());
	}
}
