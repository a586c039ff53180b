/*
 * Shows one advertising image for a Listitem at the top of a page. newInstance stores the item,
 * onSaveInstanceState keeps it in the bundle, and onCreateView restores it when the fragment was
 * rebuilt without one. The inflated layout is made once and kept in main_view; each later
 * onCreateView detaches it from the previous wrapper and wraps it in a fresh LinearLayout, since a
 * view can have only one parent. findview loads the image and sets the click handler, and it runs
 * only on the first inflation.
 */
package com.tellevan.part_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.tellevan.app.ShareApplication;
import com.tellevan.entity.Listitem;
import com.tellevan.panzhongcan.R;

/*
 * 顶部广告图
 * */
public class HeadADFragment extends Fragment implements View.OnClickListener {
	View main_view;
	Context mContext;
	Listitem item;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	LinearLayout containers;
	private static final String KEY_CONTENT = "SettingFragment:parttype";

	public static HeadADFragment newInstance(Listitem item) {
		HeadADFragment tf = new HeadADFragment();
		tf.init(item);
		return tf;
	}

	public void init(Listitem item) {
		this.item = item;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key adds the fragment id, so several ad fragments in one activity keep separate
		// items.
		outState.putSerializable(KEY_CONTENT + getId(), item);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		if ((item == null) && (savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT + getId())) {
			item = (Listitem) savedInstanceState.getSerializable(KEY_CONTENT
					+ getId());
		}
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.headad_fragment, null);
			mContext = inflater.getContext();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			findview();
		} else {
			if (containers != null)
				containers.removeAllViews();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	public void findview() {
		ImageView img = (ImageView) main_view.findViewById(R.id.head_ad_img);
		if ((item != null) && (item.icon.length() > 10)
				&& (item.icon.startsWith("http://"))) {
			ShareApplication.mImageWorker.loadImage(item.icon, img);
		}
		// Any value of other except "0" makes the image clickable; other must not be null here.
		if ((item != null) && !item.other.equals("0")) {
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}
}
