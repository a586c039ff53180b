package com.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.widget.TabHost;

import com.tellevan.panzhongcan.R;
import com.tellevan.ui.MainActivity;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsTabsWithHomeFromBackend() throws Exception {
		final MainActivity main = startApp();
		final TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		assertEquals("parg1", tabs.getCurrentTabTag());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(main, "好味快餐") && shows(main, "饮品") && shows(main, "1/2");
			}
		});
		main.findViewById(R.id.m_part_2).performClick();
		assertEquals("parg2", tabs.getCurrentTabTag());
		assertTrue(shows(main, "我的订单"));
		main.findViewById(R.id.m_part_3).performClick();
		assertEquals("parg3", tabs.getCurrentTabTag());
		assertTrue(shows(main, "我是商家"));
		MainActivity turned = mainController.recreate().get();
		assertEquals("parg3", ((TabHost) turned.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertTrue(shows(turned, "我是商家"));
	}
}
