/*
 * A popup window that places itself beside an anchor view, picking a side by the screen quadrant
 * that holds the anchor's bottom-right corner, then clamping the position so the popup stays
 * within the screen. Every constructor stores the vertical preference and then calls onCreated,
 * which sets touch, focus and input handling and a background. With no anchor the popup is
 * centered over the content view's activity window.
 */
package com.belmevia.sdk.pub.gui.core.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.pub.util.Dimension;

@SuppressLint("ViewConstructor")
public class AnchorPopup extends PopupWindow{

	/**
	 * When true, the right-side placement puts the popup below the anchor with right edges
	 * aligned, instead of to the anchor's left.
	 */
	public boolean _preferVertical = false;

	public AnchorPopup(View contentView, int width, int height, boolean prefereVertical) {		
		super(contentView, width, height);
		_preferVertical = prefereVertical;
		onCreated();
	}
	
	public AnchorPopup(View contentView, boolean prefereVertical) {		
		super(contentView);
		_preferVertical = prefereVertical;
		onCreated();
	}
	
	public AnchorPopup(View contentView, int width, int height) {
		this(contentView, width, height, false);
	}
	
	public AnchorPopup(View contentView) {
		this(contentView, false);
	}


	/**
	 * Runs from every constructor, so the content view must be non-null: its resources supply the
	 * background.
	 */
	protected void onCreated() {
		setOutsideTouchable(true);
		setFocusable(true);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setBackgroundDrawable(this.getContentView().getResources().getDrawable(R.drawable.sc_std_dialog_background_shape));
	}

	public void setPrefereVertical(boolean prefer){
		_preferVertical = prefer;
	}
	
	public void showAtAutoLocation(View anchor){
		if(anchor == null){
			// Both branches cast a view's context to Activity to reach the window's decor view as
			// the parent.
			View parent = ((Activity)getContentView().getContext()).getWindow().getDecorView();
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			return;
		} 
	
		View parent = ((Activity)anchor.getContext()).getWindow().getDecorView();
		Point p = getAutoLocation(anchor);
		// With NO_GRAVITY, x and y are offsets from the window's top-left corner.
		showAtLocation(parent, Gravity.NO_GRAVITY, p.x, p.y );
	}
	
	/** Chooses the placement by the screen quadrant in which the anchor's bottom-right corner lies. */
	protected Point getAutoLocation(View anchor){
		
		if(anchor == null){
			throw new IllegalArgumentException("anchor mast not be null!");
		}
		
		Point p = null;
		Dimension d = DeviceInfo.getScreenDimension(anchor.getContext());
		
		int wloc[] = new int[2];
		anchor.getLocationInWindow(wloc);
		
		// Example: on a 1080 by 1920 screen, an anchor at (100, 1200) sized 200 by 80 has its
		// corner at (300, 1280); 300 < 540 and 1280 >= 960, so the bottom-left placement is used.
		int x = wloc[0] + anchor.getWidth();
		int y = wloc[1] + anchor.getHeight();
		int midX = d.width / 2;
		int midY = d.height / 2;
				
		if(x < midX){
			if(y < midY)
				p = getLocationForTopLeftAnchor(anchor);
			else
				p = getLocationForBottomLeftAnchor(anchor);
		} else {
			if(y < midY){
				p = getLocationForTopRightAnchor(anchor);
			} else {
				p = getLocationForBottomRightAnchor(anchor);
			}
		}
		
		return p;
	}
	
	
	protected Point getLocationForTopLeftAnchor(View anchor){
		Ln.d("fc_tmp", "AnchorPopup.getLocationForTopLeftAnchor()");
		
		Dimension d = DeviceInfo.getScreenDimension(anchor.getContext());
		int wloc[] = new int[2];
		anchor.getLocationInWindow(wloc);
		
		// The popup's left edge meets the anchor's right edge and their tops align.
		int x = wloc[0] + anchor.getWidth();
		int y = wloc[1];
		// Example: screen width 1080, popup width 400, x 800 gives 1200 > 1080, so x becomes 680;
		// the max with 0 below keeps it on screen when the popup is wider than the screen.
		x = (getWidth() + x > d.width) ? d.width - getWidth() : x;
		y = (getHeight() + y > d.height) ? d.height - getHeight() : y;
		x = Math.max(0,  x);
		y = Math.max(0,  y);
		
		return new Point(x, y);
	}
	
	protected Point getLocationForTopRightAnchor(View anchor){
		Ln.d("fc_tmp", "AnchorPopup.getLocationForTopRightAnchor()");
		
		Dimension d = DeviceInfo.getScreenDimension(anchor.getContext());
		int wloc[] = new int[2];
		anchor.getLocationInWindow(wloc);
		
		// Example: anchor at x 900 and 100 wide, popup 300 wide. Preferring vertical gives x 700
		// (right edges align) and y just under the anchor; otherwise x is 600, so the popup ends
		// at the anchor's left edge and the tops align.
		int x = _preferVertical ? wloc[0] - getWidth() + anchor.getWidth() : wloc[0] - getWidth();
		int y = _preferVertical ? wloc[1] + anchor.getHeight() : wloc[1];
		x = (getWidth() + x > d.width) ? d.width - getWidth() : x;
		y = (getHeight() + y > d.height) ? d.height - getHeight() : y;
		x = Math.max(0,  x);
		y = Math.max(0,  y);
		
		return new Point(x, y);
	}
	
	protected Point getLocationForBottomLeftAnchor(View anchor){
		Ln.d("fc_tmp", "AnchorPopup.getLocationForBottomLeftAnchor()");

		Dimension d = DeviceInfo.getScreenDimension(anchor.getContext());
		int wloc[] = new int[2];
		anchor.getLocationInWindow(wloc);
	
		int x = wloc[0] + anchor.getWidth();
		// The popup sits to the anchor's right with their bottom edges aligned, so it opens
		// upward.
		int y = wloc[1] + anchor.getHeight() - getHeight();
		x = (getWidth() + x > d.width) ? d.width - getWidth() : x;
		y = (getHeight() + y > d.height) ? d.height - getHeight() : y;
		x = Math.max(0,  x);
		y = Math.max(0,  y);
		return new Point(x, y);
	}

	protected Point getLocationForBottomRightAnchor(View anchor){
		Ln.d("fc_tmp", "AnchorPopup.getLocationForBottomRightAnchor()");
		
		Dimension d = DeviceInfo.getScreenDimension(anchor.getContext());
		int wloc[] = new int[2];
		anchor.getLocationInWindow(wloc);
		
		// The popup sits to the anchor's left with their bottom edges aligned.
		int x = wloc[0] - getWidth();
		int y = wloc[1] + anchor.getHeight() - getHeight();
		x = (getWidth() + x > d.width) ? d.width - getWidth() : x;
		y = (getHeight() + y > d.height) ? d.height - getHeight() : y;
		x = Math.max(0,  x);
		y = Math.max(0,  y);

		return new Point(x, y);
	}

}
