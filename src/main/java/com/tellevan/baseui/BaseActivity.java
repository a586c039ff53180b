package com.tellevan.baseui;

import android.app.Activity;
import android.view.View;

public abstract class BaseActivity extends Activity {

	/**
	 * The android:onClick target of the screen's views.
	 */
	public void things(View view) {
	}
}
