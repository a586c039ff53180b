/*
 * Runs once and finishes right after starting MainActivity, so Back from the tabs does not return
 * here. None of the work is awaited: five loaders and two services are started and left running
 * after this activity is gone. The screen width and place are written to preferences synchronously
 * before anything starts.
 */
package com.tellevan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.tellevan.notification.MyService;
import com.tellevan.notification.MyServiceTwo;
import com.tellevan.part_asynctask.GetAdvertThread;
import com.tellevan.part_asynctask.GetBusinesMsgThread;
import com.tellevan.part_asynctask.GetMealtimeThread;
import com.tellevan.part_asynctask.GetSysconfigThread;
import com.tellevan.part_asynctask.GetTypesThread;
import com.utils.PerfHelper;

/**
 * The launcher: keeps the screen width and the last known place, starts the loaders and the
 * reminders, then opens the tabs.
 */
public class InitAcitvity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width in pixels, stored for other screens to read from the preferences.
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, getResources().getDisplayMetrics().widthPixels);
		try {
			// The passive provider returns whatever fix was last obtained, without starting
			// location. When it returns null, the stored place keeps its earlier value.
			Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (location != null) {
				// Appending "" stores the coordinates as strings, so readers must parse them back
				// into numbers.
				PerfHelper.setInfo("p_location_la", location.getLatitude() + "");
				PerfHelper.setInfo("p_location_long", location.getLongitude() + "");
			}
		} catch (SecurityException e) {
			// no place without the permission
		}
		new GetBusinesMsgThread(this, "").execute();
		new GetTypesThread().execute();
		new GetSysconfigThread(this, "").start();
		new GetAdvertThread(this, "").start();
		new GetMealtimeThread(this, "").start();
		startService(new Intent(this, MyService.class));
		startService(new Intent(this, MyServiceTwo.class));
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
