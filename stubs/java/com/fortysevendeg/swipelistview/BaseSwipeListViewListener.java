/* Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which no registry serves. */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {

	public void onClickFrontView(int position) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onListChanged() {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
