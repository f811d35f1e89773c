/*
 * SeekBar drawn and operated vertically: width and height are swapped when sizing, the canvas is
 * rotated, and the touch y is mapped to progress with the top as the maximum.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The parent measures with the specs swapped, and the result is swapped back, so the
		// horizontal bar's length becomes this view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees and then shifting by the height brings the horizontal drawing
		// into view with its start at the bottom.
		c.rotate(-90); 
		c.translate(-getHeight(), 0); 
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (!isEnabled()) {
			return false; 
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: 
		case MotionEvent.ACTION_UP:
			// y is measured from the top, so with max 100 and height 200 a touch at y 50 sets 100
			// - 25 = 75. onSizeChanged then reruns the swapped sizing.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			onSizeChanged(getWidth(), getHeight(), 0, 0); 
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true; 
	}
}
