/*
 * Provides static helpers that decorators use to change Android views without null checks of their
 * own. Each setter checks for a null view, and also the view's type where a cast is needed, and
 * does nothing otherwise. Getters return a fallback value for a null view.
 */
package com.belmevia.sdk.pub.gui.core.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public abstract class SCBaseDecorator<T extends IController<?>> implements
		IDecorator<T> {
	public static void setVisibility(View column, int visibility){
		if(column != null)
			column.setVisibility(visibility);
	}
	
	/**
	 * true maps to VISIBLE and false to GONE, so a hidden view also gives up its layout space.
	 */
	public static void setVisibility(View column, boolean visible){
		if(column != null)
			setVisibility(column, visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * A null view reports GONE, so isVisible gives false for it.
	 */
	public static int getVisibility(View view){
		return view != null ? view.getVisibility() : View.GONE;
	}
	
	public static boolean isVisible(View view){
		return getVisibility(view) == View.VISIBLE;
	}
	
	public static void setEnabled(View view, boolean enabled){
		if(view !=  null)
			view.setEnabled(enabled);
	}
	
	/**
	 * An ImageView gets the resource as its image content; any other view gets it as its
	 * background.
	 */
	public static void setImageOrBackgroundResource(View view, int id){
		if(view != null){
			if(view instanceof ImageView)
				((ImageView)view).setImageResource(id);
			else
				view.setBackgroundResource(id);
		}
	}
	public static void setImageResource(View view, int id){
		if(view != null && view instanceof ImageView)
			((ImageView)view).setImageResource(id);
	}
	
	public static void setImageBitmap(View view, Bitmap bitmap){
		if(view != null && view instanceof ImageView)
			((ImageView)view).setImageBitmap(bitmap);
	}

	public static void setBackgroundResource(View view, int id){
		if(view != null)
			view.setBackgroundResource(id);
	}
	

	/**
	 * Only acts on an EditText; turning editing off also removes focusability in both touch and
	 * non-touch mode and clears the selected state.
	 */
	public void setEditable(TextView view, boolean editable) {
		if(view == null || !(view instanceof EditText))
			return;
		
		((EditText)view).setEnabled(editable);
		
		view.setFocusable(editable);		
		view.setFocusableInTouchMode(editable);
		
		if(!editable)
			view.setSelected(false);
	}

	public static void setProgress(ProgressBar control, int value){
		if(control != null)
			control.setProgress(value);
	}


	public static void setText(View view, CharSequence text){
		if(view == null || !(view instanceof TextView))
			return;
		
		((TextView)view).setText(text);
	}
	
	/**
	 * The enabled state follows the clickable flag, so passing false also disables the view.
	 */
	public static void setClickable(View view, boolean clickable){
		if(view != null){
			view.setClickable(clickable);
			view.setEnabled(clickable);
		}
	}
	
	public static void setTextColor(TextView view, int color){
		if(view == null || !(view instanceof TextView))
			return;
		
		((TextView)view).setTextColor(color);
	}
	
	public static void setTextSize(TextView view, float textSize){
		if(view == null || !(view instanceof TextView))
			return;
		
		((TextView)view).setTextSize(textSize);
	}

	public static void setBackgroundColor(View view, int color){
		if(view != null)
			view.setBackgroundColor(color);
	}
	
	public static void setChecked(CompoundButton control, boolean checked){
		if(control != null)
			control.setChecked(checked);
	}
	
	/**
	 * Returns an empty string rather than null for a missing view.
	 */
	public static String getText(TextView view){
		return view != null ? view.getText().toString() : "";
	}
	
	/**
	 * Unlike the intrinsic-bounds variant, setCompoundDrawables uses the bounds already set on
	 * each drawable, so callers must size the drawables first.
	 */
	public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom){
		if(view != null)
			view.setCompoundDrawables(left,  top, right, bottom);
	}
}
