/*
 * Shows a paged list: onCreateView finds the views and, when no data is held yet, initData loads a
 * local page and then the first network page on a worker thread. Scrolling to the end calls
 * loadMore for the next page while the last page came back full. Worker threads never touch views;
 * they post codes to mHandler, which updates the adapter and the loading views. Subclasses supply
 * the network fetch, parsing, row views and click handling.
 */
package com.tellevan.basefragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tellevan.baseview.XListViewFooter;
import com.tellevan.entity.Data;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;

/**
 * A list that loads its first page when shown and the next page when scrolled to its end.
 * Handler codes: 1001 show mData, 1002 append the page in obj, 15 no data, 1004 failure, 1007 bad data;
 * obj, when given, is the text to show.
 */
public abstract class LoadMoreListFragment<T> extends BaseFragment<T> {

	public ListView mListview;
	public ListAdapter mlistAdapter;
	public Data mData;
	/**
	 * mPage is the last page loaded, counting from 1; mLength is the page size.
	 */
	public int mPage = 1;
	public int mLength = 10;
	/**
	 * Set while a first-page or next-page fetch runs, so loadMore does not start a second one.
	 */
	public boolean isloading;
	public View mLoading, mLoading_hasdate, mLoading_nodate;
	public ViewGroup.LayoutParams mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	public ViewGroup.LayoutParams mIcon_Layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private XListViewFooter mFooter;

	/**
	 * Built with no Looper argument, so it runs on the thread that constructs the fragment,
	 * normally the main thread; worker threads post here instead of touching views.
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive before onCreateView has found the views are dropped.
			if (mLoading == null) {
				return;
			}
			mLoading.setVisibility(View.GONE);
			mFooter.hide();
			switch (msg.what) {
			case 1001:
				// The adapter wraps mData.list itself, so later appends in 1002 also grow
				// mData.list.
				mlistAdapter = new ListAdapter(mData == null ? new ArrayList<T>() : (List<T>) mData.list);
				mListview.setAdapter(mlistAdapter);
				// The empty view shows only when there are no items and no header views.
				mLoading_nodate.setVisibility(mlistAdapter.datas.isEmpty() && mListview.getHeaderViewsCount() == 0 ? View.VISIBLE : View.GONE);
				break;
			case 1002:
				// A next page that arrives before any adapter exists is dropped.
				if (mlistAdapter != null) {
					mlistAdapter.datas.addAll(((Data) msg.obj).list);
					mlistAdapter.notifyDataSetChanged();
				}
				break;
			case 15:
				mLoading_nodate.setVisibility(View.VISIBLE);
				break;
			case 1004:
			case 1007:
				if (msg.obj != null) {
					Utils.showToast(msg.obj.toString());
				} else if (!Utils.isNetworkAvailable(mContext)) {
					Utils.showToast(R.string.network_error);
				}
				// The empty view covers the list only when nothing is shown; a failed next page
				// keeps the rows already there.
				if (mlistAdapter == null || mlistAdapter.datas.isEmpty()) {
					mLoading_nodate.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		FrameLayout frame = new FrameLayout(mContext);
		// A layout_id of 0 falls back to the default layout; any layout used must contain the ids
		// that findView looks up.
		mMain_layout = inflater.inflate(layout_id == 0 ? R.layout.list_loadmoresinglerlist : layout_id, frame, false);
		frame.addView(mMain_layout);
		findView();
		addListener();
		// When mData survives a recreated view, the held data is shown again without loading.
		if (mData == null) {
			initData();
		} else {
			mHandler.sendEmptyMessage(1001);
		}
		return frame;
	}

	public void findView() {
		mListview = (ListView) mMain_layout.findViewById(R.id.listview);
		mLoading = mMain_layout.findViewById(R.id.loading);
		mLoading_nodate = mMain_layout.findViewById(R.id.laoding_no_date);
		mLoading_hasdate = mMain_layout.findViewById(R.id.laoding_has_date);
		mFooter = new XListViewFooter(mContext);
		// The footer is added before message 1001 sets an adapter, which older ListView versions
		// require; passing false keeps it from being selected.
		mListview.addFooterView(mFooter, null, false);
		mFooter.hide();
	}

	@SuppressWarnings("unchecked")
	public void addListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dealClick((T) parent.getItemAtPosition(position), position);
			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads more only when the last row is in view and the last page came back full:
				// with mPage 2 and mLength 10, 20 items load page 3, while 17 items mean the end
				// was reached. onScroll fires often, so loadMore's isloading check stops repeats.
				if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mlistAdapter != null
						&& mlistAdapter.datas.size() >= mPage * mLength) {
					loadMore();
				}
			}
		});
		mLoading_nodate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoading_nodate.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
				onRefresh();
			}
		});
	}

	private void loadMore() {
		if (isloading) {
			return;
		}
		isloading = true;
		mFooter.show();
		new Thread() {
			@Override
			public void run() {
				try {
					Data d = getDataFromNet(mUrltype, mOldtype, mPage + 1, mLength, false, mParttype);
					if (d != null && d.list != null) {
						// The page number advances only after a non-null page arrives, so a failed
						// fetch asks for the same page next time.
						mPage++;
						onDataLoadComplete(d, false);
					}
				} catch (Exception e) {
					onDataError(e);
				} finally {
					// Cleared in every outcome so a failure does not block later scrolling.
					isloading = false;
				}
			}
		}.start();
	}

	/**
	 * Loads the first page again, off the main thread.
	 */
	public void onRefresh() {
		new Thread() {
			@Override
			public void run() {
				reFlush();
			}
		}.start();
	}

	/**
	 * Loads the first page again and waits for it.
	 */
	public void reFlush() {
		// The type in force when the fetch starts; if initType changes mOldtype meanwhile, the
		// result belongs to the old type and is dropped.
		String old = mOldtype;
		isloading = true;
		try {
			// Reset before the fetch so a later loadMore asks for page 2.
			mPage = 1;
			Data d = getDataFromNet(mUrltype, mOldtype, 1, mLength, true, mParttype);
			if (!mOldtype.equals(old)) {
				return;
			}
			if (d == null || d.list == null) {
				// A null answer or list shows the empty view and leaves the earlier mData in
				// place.
				mHandler.sendEmptyMessage(15);
				return;
			}
			mData = d;
			// Runs before message 1001 so any head reflects the new data when the adapter is
			// rebuilt.
			fillHead();
			onDataLoadComplete(d, true);
		} catch (Exception e) {
			onDataError(e);
		} finally {
			isloading = false;
		}
	}

	/**
	 * Shows what is kept locally, then loads the first page.
	 */
	public void initData() {
		mPage = 1;
		new Thread() {
			@Override
			public void run() {
				try {
					// Local data, if any, is shown first; getDataFromDB returns null by default,
					// so plain subclasses go straight to the network.
					Data d = getDataFromDB(mOldtype, 1, mLength, mParttype);
					if (d != null && d.list != null) {
						mData = d;
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
				} catch (Exception e) {
					onDataError(e);
				}
				// Runs on this same worker thread after the local step, whether that step found
				// data, found nothing or failed.
				reFlush();
			}
		}.start();
	}

	/**
	 * Refreshes the list's head from mData; the lists here show none beside their own headers.
	 */
	public void fillHead() {
	}

	public void onDataLoadComplete(Data d, boolean isfirst) {
		if (isfirst) {
			mHandler.sendEmptyMessage(1001);
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(1002, d));
		}
	}

	public void onDataError(Exception e) {
		e.printStackTrace();
		// JSON errors carry their message as the toast text (1007); other errors send no text
		// (1004), so the handler toasts only when offline.
		mHandler.sendMessage(mHandler.obtainMessage(e instanceof JSONException ? 1007 : 1004,
				e instanceof JSONException ? e.getMessage() : null));
	}

	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		return null;
	}

	/**
	 * isfirst is true for the first page from reFlush and false for later pages from loadMore;
	 * page counts from 1.
	 */
	public abstract Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception;

	public abstract Data parseJson(String json) throws Exception;

	public abstract boolean dealClick(T item, int position);

	public View getListHeadview(Object obj, int type) {
		return null;
	}

	public View getListHeadview(T item) {
		return null;
	}
}
