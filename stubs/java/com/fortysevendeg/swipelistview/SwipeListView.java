/* Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which no registry serves. */
package com.fortysevendeg.swipelistview;

import java.util.HashSet;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left on a horizontal swipe to show their back view, and slide back.
 * A row's front and back views carry the ids swipelist_frontview and swipelist_backview.
 */
public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;

	private int swipeMode = SWIPE_MODE_LEFT;
	private float offsetLeft;
	private SwipeListViewListener listener;
	private final HashSet<Integer> opened = new HashSet<Integer>();
	private final int touchSlop;
	private final int frontId;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		frontId = getResources().getIdentifier("swipelist_frontview", "id", context.getPackageName());
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/**
	 * Ignored in this stub, unlike the library, whose setSwipeActionLeft picks what a left swipe
	 * does, such as reveal or dismiss; here a left swipe always reveals.
	 */
	public void setSwipeActionLeft(int action) {
	}

	/**
	 * Ignored in this stub, unlike the library, which sets how long rows take to slide; here rows
	 * jump straight into place, and closeAnimate does not animate either.
	 */
	public void setAnimationTime(long animationTime) {
	}

	/**
	 * Ignored in this stub, unlike the library, where true lets a long press open a row.
	 */
	public void setSwipeOpenOnLongPress(boolean open) {
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		opened.clear();
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					opened.clear();
					if (listener != null) {
						listener.onListChanged();
					}
				}
			});
		}
	}

	public void closeOpenedItems() {
		opened.clear();
		applyOffsets();
	}

	public void closeAnimate(int position) {
		opened.remove(position);
		applyOffsets();
	}

	private float openShift(View row) {
		return offsetLeft > 0 && offsetLeft < row.getWidth() ? row.getWidth() - offsetLeft : row.getWidth() / 2f;
	}

	private View front(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(frontId);
	}

	private void applyOffsets() {
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(frontId);
			if (front != null) {
				front.setTranslationX(opened.contains(getFirstVisiblePosition() + i) ? -openShift(getChildAt(i)) : 0);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		applyOffsets();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!swiping && swipeMode != SWIPE_MODE_NONE && front(downPosition) != null && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			swiping = true;
			if (dx < 0 && listener != null) {
				listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, false);
			}
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			View front = front(downPosition);
			float base = opened.contains(downPosition) ? -openShift((View) front.getParent()) : 0;
			front.setTranslationX(Math.min(0, base + ev.getX() - downX));
			return true;
		}
		if (swiping && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
			swiping = false;
			float dx = ev.getX() - downX;
			if (dx < 0) {
				opened.add(downPosition);
			} else {
				opened.remove(downPosition);
			}
			applyOffsets();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (listener != null) {
			listener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}
}
