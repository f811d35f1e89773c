/*
 * Shows a toast with the given duration and gravity, from either a string resource or literal
 * text. Failures while creating or showing it are caught and printed.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.widget.Toast;

public class ToastExtra {	
	
	public static void showToast(final Context context, final int textResId, final int duration, final int gravity){
		showToastMessage(context, context.getString(textResId), duration, gravity);
	}
	
	public static void showToastMessage(final Context context, String text, final int duration, final int gravity){
		try {
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(gravity, 0,0);		
			toast.show();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
