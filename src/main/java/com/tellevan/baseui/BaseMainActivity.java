package com.tellevan.baseui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class BaseMainActivity extends ActivityGroup {

	/**
	 * A tab showing the activity of content; the screen draws its own tab bar.
	 */
	protected TabHost.TabSpec buildTabSpec(TabHost host, String tag, Intent content) {
		return host.newTabSpec(tag).setIndicator(tag).setContent(content);
	}
}
