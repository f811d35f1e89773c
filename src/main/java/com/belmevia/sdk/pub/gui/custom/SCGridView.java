/*
 * GridView whose measured height can be capped by a maxHeight attribute, read in pixels.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.belmevia.sdk.R;

public class SCGridView extends GridView {
	
	public SCGridView(Context context) {
		this(context, null);
	}
	
	public SCGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SCGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// From XML, a missing attribute means no cap; built in code, maxHeight is 0, which also
		// turns the cap off.
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SCGridView);
			maxHeight = a.getDimensionPixelSize(R.styleable.SCGridView_maxHeight, Integer.MAX_VALUE);
			a.recycle();
		}
		else
			maxHeight = 0;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureSpecHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Only a smaller cap replaces the spec size, and the parent's mode is kept: with cap 300,
		// a spec of 500 is cut to 300, while a spec of 200 or a spec size of 0 is left unchanged.
		if (maxHeight > 0 && maxHeight < measureSpecHeight) {
			int measureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, measureSpecMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private final int maxHeight;

}
