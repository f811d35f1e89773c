/*
 * RelativeLayout measured with its width spec for both dimensions, so it comes out square whenever
 * the width is exact, as with a fixed size or a match-parent width.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SCSquareView extends RelativeLayout {
	
	public SCSquareView(Context context) {
		super(context);
	}
	
	public SCSquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SCSquareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the width to keep the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
