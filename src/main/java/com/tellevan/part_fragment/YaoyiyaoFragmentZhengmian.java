/*
 * Holds a logo image that the host animates through starAnimo. The layout is inflated on the first
 * onCreateView and kept. Later calls detach it from the previous container and wrap it in a new
 * one. mOldtype and mParttype are saved per fragment id and restored after recreation.
 */
package com.tellevan.part_fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellevan.panzhongcan.R;

public class YaoyiyaoFragmentZhengmian extends Fragment implements View.OnClickListener {
	private static final String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	private static final String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	
	public String mOldtype = "";
	public String mParttype = "";
	
	
    public LinearLayout mContainers;
	public View mMain_layout;
	public Context mContext;
	ImageView logo;
	
	public static YaoyiyaoFragmentZhengmian newInstance(String type, String partType) {
		YaoyiyaoFragmentZhengmian tf = new YaoyiyaoFragmentZhengmian();
		tf.initType(type, partType);
		return tf;
	}
	
	public void initType(String type, String partType) {
		this.mOldtype = type;
		this.mParttype = partType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		super.onCreateView(inflater, containers, savedInstanceState);
		// Saved values are restored only when mParttype is null or empty, as after a system
		// recreation.
		if((mParttype==null||mParttype.equals(""))&&savedInstanceState!=null&&savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE + getId())){
			this.mParttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE + getId());
			this.mOldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE + getId());
		}
		this.mContext = inflater.getContext();
		if (mMain_layout == null) {
			mContainers = new LinearLayout(mContext);
			mMain_layout = inflater.inflate(R.layout.fragment_yaoyiyao_zheng,null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout);
		}else{
			// The layout is detached from its old container before being re-added. findview is not
			// repeated because logo still points into the same kept layout.
			mContainers.removeAllViews();
			mContainers = new LinearLayout(getActivity());
			mContainers.addView(mMain_layout);
		}
		return mContainers;
	}
	
	public void initListFragment(LayoutInflater inflater) {
		findview();
	}
	
	public void findview(){
		logo = (ImageView) mMain_layout.findViewById(R.id.yaoyiyao_img_logo);
	}
	
	public void starAnimo(Animation animo){
		// logo is set only in findview, so calling this before the first onCreateView throws
		// NullPointerException.
		logo.startAnimation(animo);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_CONTENT_PARTTYPE + getId(), mParttype);
		outState.putString(KEY_CONTENT_OLDTYPE + getId(), mOldtype);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// The switch is empty, so clicks routed here have no effect.
		switch(v.getId()){
			
		}
	}
}
