/*
 * Tracks one pull per gesture. mStartY is -1 between gestures; the first move at the top sets it
 * and records mBaseHeight from the image. The head grows by half the finger's travel below that
 * point, and release animates it back to the base. Nothing changes until setImageView is called.
 */
package com.tellevan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose head image grows when the top is pulled down, and springs back on release.
 */
public class DampView extends ScrollView {

	private ImageView mImageView;
	private int mBaseHeight;
	/**
	 * -1 marks that no pull has started; the up and cancel case resets it.
	 */
	private float mStartY = -1;

	public DampView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		mImageView = imageView;
	}

	private void setHeadHeight(int height) {
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		lp.height = height;
		mImageView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mImageView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The head stretches only at scroll position 0; elsewhere the move scrolls as
				// usual.
				if (getScrollY() == 0) {
					if (mStartY < 0) {
						mStartY = ev.getY();
						mBaseHeight = mImageView.getHeight();
					}
					float dy = ev.getY() - mStartY;
					if (dy > 0) {
						// Half the travel: a 200 px pull on a 300 px head makes it 400 px.
						setHeadHeight(mBaseHeight + (int) (dy / 2));
						// Consumed so the ScrollView does not also scroll on this move.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Springs back only when a pull started and the head is taller than its base. The
				// 300 ms animation sets the height on every frame.
				if (mStartY >= 0 && mImageView.getHeight() > mBaseHeight) {
					ValueAnimator back = ValueAnimator.ofInt(mImageView.getHeight(), mBaseHeight);
					back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator animation) {
							setHeadHeight((Integer) animation.getAnimatedValue());
						}
					});
					back.setDuration(300).start();
				}
				mStartY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
