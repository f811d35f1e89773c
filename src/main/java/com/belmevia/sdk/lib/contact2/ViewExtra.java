package com.belmevia.sdk.lib.contact2;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * View helpers for dimming, dumping hierarchies and swapping views in their parent.
 */
public class ViewExtra {
	
	/**
	 * Depending on a boolean flag, set the View to be either "enabled" or "not enabled".
	 * If the API >= 11, then the 'alpha' property is used to either "gray out" the View, or
	 * to restore it as is.<br/>
	 * Otherwise the alpha of an ImageView's drawable and background is set, or, for other
	 * Views, the alpha of the background.
	 * 
	 * @param view  The View
	 * @param enable  Whether the screen element should be denoted as "enabled" or "not enabled"
	 */
	@SuppressLint("NewApi")
	public static void setViewEnabledAlpha(View view, boolean enable) {
		if(view == null) {
			return;
		}
		
		// On the 0..255 scale used below API 11, 0.5 becomes 127.
		final float alphaValue = enable ? 1.0f : 0.5f;
		
		// Use 'alpha' for API >= 11
		if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			view.setAlpha(alphaValue);
		} else {
			// Views that are neither ImageViews nor have a background are not changed on old APIs.
			if(view instanceof ImageView) {
				setImageViewAlpha((ImageView)view, (int)(255f * alphaValue));
			}

			else if(view.getBackground() != null) {
				view.getBackground().setAlpha((int)(255f * alphaValue));
			}
		}
	}

	/**
	 * @see ViewExtra#setViewEnabledAlpha(View, boolean).
	 * 
	 * @param imageView    The ImageView
	 * @param alphaValue   The alpha value (0..255) for the drawable and the background
	 */
	@SuppressLint("NewApi")
	public static void setImageViewAlpha(ImageView imageView, int alphaValue) {
		if(imageView == null) {
			return;
		}
		
		if(imageView.getDrawable() != null) {
			// setImageAlpha exists only from API 16; older versions use setAlpha(int) on the
			// ImageView.
			if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
				imageView.setImageAlpha(alphaValue);
			} else {
				imageView.setAlpha(alphaValue);
			}
		}

		// The background is dimmed separately so that both layers fade together.
		if(imageView.getBackground() != null) {
			imageView.getBackground().setAlpha(alphaValue);
		}
	}

	/**
	 * Describe the View hierarchy, and return the resulting String.<br/>
	 * This may be helpful for debugging, or to obtain diagnostic data without a UI debugger.
	 * 
	 * @param view  The view whose sub-tree should be dumped 
	 * @return  The view tree, as a String
	 */
	public static String describeViewTree(View view) {
		return describeViewTreeIndented(view, 0);
	}
	
	private static String describeViewTreeIndented(View uiElement, int indent) {
		// A plain View yields just its description without a newline. For a ViewGroup only the
		// children are listed, not the group itself.
		if(!(uiElement instanceof ViewGroup)) {
			return describeView(uiElement);
		}
		
		ViewGroup container = (ViewGroup) uiElement;
		StringBuilder builder = new StringBuilder();
		
		for(int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			// Two spaces per nesting level.
			String id = repeatString("  ", indent) + describeView(child);
			builder.append(id).append("\n");
			if(child instanceof ViewGroup) {
				String more = describeViewTreeIndented(child, indent + 1);
				builder.append(more);
			}
		}
		
		return builder.toString();
	}
	
	private static String describeView(View uiElement) {
		String idString = null;
		// Views without an id show null in the description.
		if(uiElement.getId() != View.NO_ID) {
			try {
				idString = uiElement.getContext().getResources().getResourceEntryName(uiElement.getId());
			} catch(Resources.NotFoundException e) {
				// Ids generated at runtime have no resource entry and also show null.
			}
		}
		
		return String.format("[0x%s] %s (%s)", Integer.toHexString(uiElement.getId()), uiElement.getClass().getSimpleName(), idString);
	}
	
	private static String repeatString(String pattern, int times) {
		// Zero times yields an empty string.
		StringBuilder builder = new StringBuilder(pattern.length() * times);
		for(int i = 0; i < times; i++) {
			builder.append(pattern);
		}
		return builder.toString();
	}

	/**
	 * Get the parent of the designated View as a ViewGroup.
	 * 
	 *  @return  The parent ViewGroup, or null if the View has no parent
	 */
	public static ViewGroup getParentGroup(View o) {
		// A root view whose parent is not a View would fail this cast.
		View parent = (View) o.getParent();
		return (ViewGroup)parent;
	}
	
	public static void removeFromParent(View v) {
		ViewGroup parent = getParentGroup(v);
		if(parent != null) {
			parent.removeView(v);
		}
	}
	
	/**
	 * Replace the first View by the second one, e.g. by reinserting it into its parent view,
	 * at the position where the first View was.<br>
	 * <br>
	 * Do nothing, if no parent container exists.
	 * 
	 * @param viewToReplace
	 * @param replacement
	 */
	public static void replaceView(View viewToReplace, View replacement) {
		ViewGroup parentView = ViewExtra.getParentGroup(viewToReplace);
		if(parentView != null) {
			// The index is read before removal, so the replacement takes the old slot.
			int index = parentView.indexOfChild(viewToReplace);
			removeFromParent(viewToReplace);
			// The replacement is detached from any former parent first, because addView rejects a
			// child that already has a parent.
			removeFromParent(replacement);
			
			parentView.addView(replacement, index);
		}
	}
}
