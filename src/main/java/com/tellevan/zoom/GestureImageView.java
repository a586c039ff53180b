/*
 * mScale is the total zoom relative to the fit-centred picture and stays between 1 and MAX_SCALE.
 * The first zoom copies the fit-centre matrix into mMatrix and switches to matrix scaling; a new
 * drawable returns to fit-centre at scale 1. Every change passes through apply, which keeps the
 * picture covering or centred in the view. While zoomed, or with two fingers down, the pager is
 * told not to intercept, so drags pan the picture instead of turning pages.
 */
package com.tellevan.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.tellevan.baseview.ImageDetailViewPager;

/**
 * An image that zooms with two fingers or a double tap and pans while zoomed; unzoomed, the pager
 * around it turns the pages.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private ImageDetailViewPager mPager;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mDetector;

	public interface OnPageChangeCallback {
		void changeIndex(int index);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles. When zoomed in, 1/mScale brings the scale back to 1; at
				// scale 1 it doubles around the tap point.
				zoom(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale > 1f) {
					// Scroll distances are the finger's movement reversed, so negating them moves
					// the picture with the finger.
					mMatrix.postTranslate(-dx, -dy);
					apply();
				}
				// At scale 1 the scroll is left unconsumed.
				return mScale > 1f;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	public void setViewPager(ImageDetailViewPager pager) {
		mPager = pager;
	}

	/**
	 * Must be called after setViewPager; before that it does nothing.
	 */
	public void setOnPageChangeCallback(final OnPageChangeCallback callback) {
		if (mPager != null) {
			mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					callback.changeIndex(position);
				}
			});
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture starts unzoomed; the next zoom reloads mMatrix from the fit-centre matrix.
		mScale = 1f;
		setScaleType(ScaleType.FIT_CENTER);
	}

	private void zoom(float factor, float x, float y) {
		if (getDrawable() == null) {
			return;
		}
		// Starts from the matrix FIT_CENTER produced, so the first zoom does not jump.
		if (getScaleType() != ScaleType.MATRIX) {
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Keeps mScale within 1..MAX_SCALE. At mScale 3, a factor of 2 is cut to 4/3 and gives 4;
		// at mScale 1, a factor of 0.5 is raised to 1.
		factor = Math.max(1f / mScale, Math.min(factor, MAX_SCALE / mScale));
		mScale *= factor;
		mMatrix.postScale(factor, factor, x, y);
		apply();
	}

	/** Keeps the zoomed image over the whole view, or centred when smaller. */
	private void apply() {
		// Maps the drawable's own bounds through the matrix to find where the picture sits on
		// screen.
		RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(r);
		// If the picture is narrower than the view, it is centred. If wider, a gap on the left is
		// closed by moving left by r.left, and a gap on the right by moving right. For example, in
		// a 1000 px view, a picture spanning 100..2100 moves by -100.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left : (r.left > 0 ? -r.left : Math.max(0, getWidth() - r.right));
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top : (r.top > 0 ? -r.top : Math.max(0, getHeight() - r.bottom));
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mDetector.onTouchEvent(event);
		if (mPager != null) {
			// Recomputed on every event, so the pager regains the gesture once the scale is back
			// to 1 and one finger is down.
			mPager.requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		}
		// Always consumes the event. Single taps reach click listeners only through performClick
		// in onSingleTapConfirmed.
		return true;
	}
}
