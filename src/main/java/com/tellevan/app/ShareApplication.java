/*
 * Sets up app-wide singletons when the process starts: the static share reference to the
 * Application, a Volley request queue, an ImageFetcher backed by an ImageCache, the WX API handle
 * and the global ImageLoader. Other classes read these statics, so they hold values only after
 * onCreate has run.
 */
package com.tellevan.app;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tellevan.entity.CityLifeApplication;
import com.tellevan.loadimage.ImageCache;
import com.tellevan.loadimage.ImageFetcher;
import com.tellevan.loadimage.ImageWorker;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareApplication extends Application {

	public static ShareApplication share;
	public static boolean debug = false;
	public static RequestQueue requestQueue;
	public static ImageWorker mImageWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, since DBHelper's constructor and getVersion take their Context
		// from this static.
		share = this;
		requestQueue = Volley.newRequestQueue(this);
		// Pictures are decoded toward the screen width in pixels: on a 1080-pixel-wide screen, a
		// 4000 by 3000 file is sampled by 2.
		mImageWorker = new ImageFetcher(this, getResources().getDisplayMetrics().widthPixels);
		mImageWorker.setImageCache(new ImageCache(this, new ImageCache.ImageCacheParams("images")));
		CityLifeApplication.WXapi = WXAPIFactory.createWXAPI(this, CityLifeApplication.weixin_App_ID, false);
		CityLifeApplication.WXapi.registerApp(CityLifeApplication.weixin_App_ID);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
	}

	/**
	 * The installed versionName, which the update checks compare with the server's.
	 */
	public static String getVersion() {
		try {
			return share.getPackageManager().getPackageInfo(share.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// A failed package lookup gives an empty string rather than null.
			return "";
		}
	}
}
