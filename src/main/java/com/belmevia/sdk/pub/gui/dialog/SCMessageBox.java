/*
 * Static helpers that show a message in a standard AlertDialog with one OK button; error and info
 * differ only in the platform icon.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a short message in a dialog with one OK button.
 */
public class SCMessageBox {

	public static void showError(Context context, String message) {
		show(context, android.R.drawable.ic_dialog_alert, message);
	}

	public static void showInfo(Context context, String message) {
		show(context, android.R.drawable.ic_dialog_info, message);
	}

	private static void show(Context context, int icon, String message) {
		// Built and shown at once; no title is set, and OK's null listener just closes the dialog.
		new AlertDialog.Builder(context)
			.setIcon(icon)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
