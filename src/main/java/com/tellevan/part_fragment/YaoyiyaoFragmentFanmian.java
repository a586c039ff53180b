/*
 * Shows a result text with two actions. One action opens SimpleActivity on the USERJIANGHAO page.
 * The other sets yaobuyao on the hosting YaoYiYaoActivity and calls its addTransition. setJianghao
 * can be called before or after the views exist: the text is stored in jianghao_text and applied
 * whenever findview runs. The inflated layout is kept across onCreateView calls and wrapped in a
 * new container each time. mOldtype and mParttype survive recreation through the instance state.
 */
package com.tellevan.part_fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.SimpleActivity;
import com.tellevan.part_activiy.SimpleBackPage;
import com.tellevan.part_activiy.YaoYiYaoActivity;

public class YaoyiyaoFragmentFanmian extends Fragment implements View.OnClickListener {
	/**
	 * getId() is appended to each key, so instances with different ids do not overwrite each
	 * other's values in a shared Bundle.
	 */
	private static final String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	private static final String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	
	public String mOldtype = "";
	public String mParttype = "";
	
    public LinearLayout mContainers;
	public View mMain_layout;
	public Context mContext;

	TextView jianghao;
	
	public static YaoyiyaoFragmentFanmian newInstance(String type, String partType) {
		YaoyiyaoFragmentFanmian tf = new YaoyiyaoFragmentFanmian();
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
		// Restores only when mParttype is null or empty and a saved value exists, as when the
		// system recreates the fragment without newInstance.
		if((mParttype==null||mParttype.equals(""))&&savedInstanceState!=null&&savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE + getId())){
			this.mParttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE + getId());
			this.mOldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE + getId());
		}
		this.mContext = inflater.getContext();
		if (mMain_layout == null) {
			mContainers = new LinearLayout(mContext);
			mMain_layout = inflater.inflate(R.layout.fragment_yaoyiyao_fan,null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout);
		}else{
			// The old container releases mMain_layout first; a View that still has a parent cannot
			// be added to another one.
			mContainers.removeAllViews();
			mContainers = new LinearLayout(getActivity());
			mContainers.addView(mMain_layout);
			// findview runs again on reuse, so the latest jianghao_text is shown.
			initListFragment(inflater);
		}
		return mContainers;
	}
	
	public void initListFragment(LayoutInflater inflater) {
		findview();
	}
	
	public void findview(){
		mMain_layout.findViewById(R.id.yaoyiyao_chakantext).setOnClickListener(this);
		mMain_layout.findViewById(R.id.yaoyiyao_jixutext).setOnClickListener(this);
		 jianghao = (TextView) mMain_layout.findViewById(R.id.yaoyaiyao_no);

		 jianghao.setText(jianghao_text);
		}

	String jianghao_text = "未中奖，再接再厉";

	public void setJianghao(String text) {
		this.jianghao_text = text;
		// jianghao is null until the first onCreateView; in that case the text only waits in
		// jianghao_text for findview.
		if(this.jianghao!=null){
			this.jianghao.setText(text);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_CONTENT_PARTTYPE + getId(), mParttype);
		outState.putString(KEY_CONTENT_OLDTYPE + getId(), mOldtype);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.yaoyiyao_chakantext:
			Intent intent = new Intent();
			intent.setClass(mContext, SimpleActivity.class);
			intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.USERJIANGHAO.getValue());
			startActivity(intent);
			break;
		case R.id.yaoyiyao_jixutext:
			((YaoYiYaoActivity)getActivity()).yaobuyao = true;
			((YaoYiYaoActivity)getActivity()).addTransition();
			break;
		}
	}
}
