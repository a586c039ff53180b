/*
 * Base fragment holding three type strings that subclasses use to pick what to load, kept across
 * recreation through the saved-instance Bundle. Its inner ListAdapter builds each row by calling
 * the subclass's getListItemview, so list subclasses only supply row views.
 */
package com.tellevan.basefragment;

import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseFragment<T> extends Fragment {

	private static final String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	private static final String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	private static final String KEY_CONTENT_URLTYPE = "SinglerListFragment:urltype";

	public Context mContext;
	public View mMain_layout;
	public int layout_id;
	public String mOldtype = "";
	public String mParttype = "";
	public String mUrltype = "";

	/**
	 * Set these before the first load; LoadMoreListFragment's loaders read the fields when each
	 * fetch starts, not when this is called.
	 */
	public void initType(String oldtype, String parttype, String urltype) {
		mOldtype = oldtype;
		mParttype = parttype;
		mUrltype = urltype;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the old-type key was saved, so a Bundle without these keys leaves
		// values set by initType in place.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_OLDTYPE)) {
			initType(savedInstanceState.getString(KEY_CONTENT_OLDTYPE), savedInstanceState.getString(KEY_CONTENT_PARTTYPE),
					savedInstanceState.getString(KEY_CONTENT_URLTYPE));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_CONTENT_OLDTYPE, mOldtype);
		outState.putString(KEY_CONTENT_PARTTYPE, mParttype);
		outState.putString(KEY_CONTENT_URLTYPE, mUrltype);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called from ListAdapter.getView for each row; convertView is a recycled row to reuse, or
	 * null.
	 */
	public abstract View getListItemview(View convertView, T item, int position);

	public class ListAdapter extends BaseAdapter {

		/**
		 * Holds the caller's list itself, so additions to that list appear after
		 * notifyDataSetChanged.
		 */
		public List<T> datas;

		public ListAdapter(List<T> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public T getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; there are no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getListItemview(convertView, datas.get(position), position);
		}
	}
}
