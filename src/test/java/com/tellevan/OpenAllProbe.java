package com.tellevan;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;

import com.tellevan.entity.Address_item;
import com.tellevan.entity.Listitem;
import com.tellevan.entity.SellerItem;

public class OpenAllProbe extends AppTestBase {
	@Test
	public void openAll() throws Exception {
		String[] names = { "com.tellevan.ui.MainActivity", "com.tellevan.part_activiy.Part1_V2_Activity", "com.tellevan.part_activiy.MyDingdanActivity", "com.tellevan.setting.SettingActivity", "com.tellevan.part_activiy.Part1Activity", "com.tellevan.part_activiy.Part2Activity", "com.tellevan.part_activiy.Part2_V2_Activity", "com.tellevan.part_activiy.MyLunchActivity", "com.tellevan.part_activiy.MyHotLunchActivity", "com.tellevan.part_activiy.MyMessageActivity", "com.tellevan.part_activiy.MyScoreActivity", "com.tellevan.part_activiy.Shangjia_Activity", "com.tellevan.part_activiy.SellerActivity", "com.tellevan.part_activiy.Seller_Update_OrderActivity", "com.tellevan.part_activiy.Login_dailog_Activity", "com.tellevan.part_activiy.ArticleActivityWeb", "com.tellevan.part_activiy.SimpleActivity", "com.tellevan.part_activiy.YaoYiYaoActivity", "com.tellevan.setting.Feedback", "com.tellevan.setting.Version", "com.tellevan.setting.UserMsgEdit", "com.tellevan.user_activity.UserSMS", "com.tellevan.user_activity.UserWangJiMima", "com.tellevan.part_activiy.DingdanActivity", "com.tellevan.part_activiy.DingdanShangJiaActivity", "com.tellevan.part_activiy.MyCityActivity", "com.tellevan.part_activiy.OneMyCityActivity", "com.tellevan.part_activiy.MyLouchengActivity", "com.tellevan.ui.PicInfoActivity", "com.baidumap.ArticleOverlay", "com.tellevan.panzhongcan.wxapi.WXEntryActivity" };
		startApp();
		settle();
		for (String n : names) {
			Intent i = new Intent();
			i.setClassName("com.tellevan.panzhongcan", n);
			i.putExtra("item", n.contains("Seller") || n.contains("Overlay") ? new SellerItem() : n.contains("City") || n.contains("Loucheng") ? (java.io.Serializable) new Address_item() : new Listitem());
			i.putExtra("type", "main");
			i.putExtra("seller", "yes");
			i.putExtra("BUNDLE_KEY_PAGE", 0);
			i.putExtra("freight", "");
			i.putExtra("deliveryMoney", "0");
			i.putExtra("huodong", "[]");
			try {
				Robolectric.buildActivity((Class<Activity>) Class.forName(n), i).setup();
				settle();
				System.out.println("OPEN OK " + n);
			} catch (Throwable t) {
				System.out.println("OPEN FAIL " + n + " " + t);
				Throwable c = t; while (c.getCause() != null) c = c.getCause();
				System.out.println("   cause " + c);
			}
		}
	}
}
