/*
 * Splits its height into equal slots, one per entry of b, and maps a touch's Y to a slot by the
 * same division used in drawing. b and clean are static, so every bar shares them. The touched
 * slot is drawn orange on a dim background until the finger lifts.
 */
package com.tellevan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside a list: draws the letters of b from top to bottom and reports the letter
 * under the finger.
 */
public class MyLetterListView extends View {

	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/** When set, the bar drops its pressed state on the next draw. */
	public static boolean clean;

	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lets other code drop the highlight by setting the flag and forcing a redraw. The first
		// draw that sees the flag consumes it.
		if (clean) {
			clean = false;
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
		}
		// Guards the divisions by b.length below.
		if (b.length == 0) {
			return;
		}
		// With 26 letters on a 520 px bar, each slot is 20 px and the text is 16 px, unless the
		// width is smaller. The baseline sits 80% of the way down the slot.
		float single = (float) getHeight() / b.length;
		paint.setTextSize(Math.min(single * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FF6600") : Color.parseColor("#868686"));
			float x = (getWidth() - paint.measureText(b[i])) / 2;
			canvas.drawText(b[i], x, single * i + single * 0.8f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// At y=250 on a 520 px bar, 250/520*26 = 12.5, which truncates to slot 12, "M". A touch
		// far enough above or below the bar gives an index outside the range, and the check below
		// skips it.
		int c = b.length == 0 ? -1 : (int) (event.getY() / getHeight() * b.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
		} else if (c != choose && c >= 0 && c < b.length) {
			choose = c;
			setBackgroundColor(Color.parseColor("#40000000"));
			if (listener != null) {
				listener.onTouchingLetterChanged(b[c]);
			}
		}
		invalidate();
		// Always consumed, so the bar keeps receiving the rest of the gesture.
		return true;
	}
}
