/* Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which no registry serves. */
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {

	void onClickFrontView(int position);

	void onStartOpen(int position, int action, boolean right);

	void onListChanged();

	void onDismiss(int[] reverseSortedPositions);
}
