/*
 * Hides the soft keyboard of the window that a given view belongs to, and does nothing for a null
 * view.
 */
package com.belmevia.sdk.pub.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtil {

	public static void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService can return null, in which case the call is skipped.
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
