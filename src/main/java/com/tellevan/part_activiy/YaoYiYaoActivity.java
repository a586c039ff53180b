/*
 * Listens to the accelerometer only while resumed. A hard enough shake vibrates, wobbles the front
 * fragment and starts DrawAsync, which posts the user id, the event id and a signature to the draw
 * address. yaobuyao gates the draw: it is cleared on a shake and set again here only when the
 * request fails. The two face fragments are made once and swapped in the same container by turnTo.
 */
package com.tellevan.part_activiy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.panzhongcan.wxapi.MD5;
import com.tellevan.part_fragment.YaoyiyaoFragmentFanmian;
import com.tellevan.part_fragment.YaoyiyaoFragmentZhengmian;
import com.utils.PerfHelper;

/**
 * Shake to win: a shake draws a prize for the event of the intent's item and turns the card to
 * the result; addTransition turns it back for another try.
 */
public class YaoYiYaoActivity extends Activity implements SensorEventListener {

	/** Whether a shake now draws. */
	public boolean yaobuyao = true;
	private SensorManager mSensorManager;
	private YaoyiyaoFragmentZhengmian zhengmian;
	private YaoyiyaoFragmentFanmian fanmian;
	/**
	 * Read from the intent's "item" extra and may be null; the draw then sends an empty event id.
	 */
	private Listitem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoyiyao);
		item = (Listitem) getIntent().getSerializableExtra("item");
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Both faces are created once and reused, so the back keeps the prize text set on it.
		zhengmian = YaoyiyaoFragmentZhengmian.newInstance("", "");
		fanmian = YaoyiyaoFragmentFanmian.newInstance("", "");
		getFragmentManager().beginTransaction().add(R.id.yaoyiyao_content, zhengmian).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so shakes never draw while the screen is in the
		// background.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Magnitude of the acceleration including gravity. At rest it is about 9.8, so the
		// threshold of about 19.6 m/s² needs a real shake. For example, x=15, y=10, z=9.8 gives
		// about 20.5 and draws.
		if (yaobuyao && Math.sqrt(x * x + y * y + z * z) > 2 * SensorManager.GRAVITY_EARTH) {
			// Cleared first, so the burst of sensor events from one shake starts only one draw.
			yaobuyao = false;
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			// Swings ±15 degrees about the centre. It runs 100 ms per pass, repeated 5 times with
			// reversing, so there are six passes of about 600 ms in all.
			Animation shake = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			shake.setDuration(100);
			shake.setRepeatCount(5);
			shake.setRepeatMode(Animation.REVERSE);
			zhengmian.starAnimo(shake);
			new DrawAsync().execute();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Turns the card back to its front for another shake. */
	public void addTransition() {
		turnTo(zhengmian);
	}

	private void turnTo(Fragment face) {
		getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
				.replace(R.id.yaoyiyao_content, face).commit();
	}

	/**
	 * The request runs off the main thread. onPostExecute runs back on the main thread, where the
	 * fragment swap is allowed.
	 */
	class DrawAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String userId = PerfHelper.getStringData("usernameid");
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", userId));
			param.add(new BasicNameValuePair("huodongId", item == null ? "" : item.nid));
			// The signature covers only the user id and a fixed key; the event id is not part of
			// it.
			param.add(new BasicNameValuePair("sign", MD5.MD5Encode("userId=" + userId + "&key=YOUR_SIGN_KEY")));
			try {
				JSONObject json = new JSONObject(MySSLSocketFactory.getinfo(getResources().getString(R.string.pyxx_songcan_yaoyiyao), param));
				// Any code other than 1 returns null, as do parse and network failures;
				// onPostExecute shows all of them as a network error.
				if (json.optInt("code") != 1) {
					return null;
				}
				JSONObject data = json.optJSONObject("data");
				// Success with no data object means no prize. If the data object lacks title or
				// code, getString throws, and the catch returns null.
				return data == null ? "未中奖，再接再厉" : "恭喜中奖：" + data.getString("title") + "\n奖号：" + data.getString("code");
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A failure re-arms yaobuyao so the next shake can try again. A success leaves it
			// cleared.
			if (result == null) {
				Utils.showToast(R.string.network_error);
				yaobuyao = true;
				return;
			}
			// The text is set before the swap, so the back shows it as soon as it appears.
			fanmian.setJianghao(result);
			turnTo(fanmian);
		}
	}
}
