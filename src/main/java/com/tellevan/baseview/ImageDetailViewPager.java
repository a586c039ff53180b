/*
 * A ViewPager that feeds each touch to a GestureDetector to report taps, long presses and double
 * taps to an OnViewListener. It also compares the down and up X positions to report pulls past the
 * first or last page.
 */
package com.tellevan.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that reports taps, long presses, double taps, and pulls past its first or last page.
 */
public class ImageDetailViewPager extends ViewPager {

	private OnViewListener mListener;
	private final GestureDetector mDetector;
	private float mDownX;

	public interface OnViewListener {
		void onSingleTapConfirmed();

		void onLongPress();

		void onDoubleTap();

		void onLeftOption(boolean left);

		void onRightOption(boolean right);
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null) {
					mListener.onLongPress();
				}
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null) {
					mListener.onDoubleTap();
				}
				return true;
			}
		});
	}

	public void setOnViewListener(OnViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each event goes to the detector first and then to the pager, so gestures are reported
		// while paging still works.
		mDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null && getAdapter() != null) {
			float dx = ev.getX() - mDownX;
			// A pull counts once it passes a fifth of the width: on a 1080-pixel pager, moving 300
			// pixels right on page 0 reports onLeftOption(true), while 200 pixels does not.
			int slop = getWidth() / 5;
			if (getCurrentItem() == 0 && dx > slop) {
				mListener.onLeftOption(true);
			} else if (getCurrentItem() == getAdapter().getCount() - 1 && dx < -slop) {
				mListener.onRightOption(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
