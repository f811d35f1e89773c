/*
 * Shows a non-cancelable text-input dialog that rejects empty input and reports the outcome to an
 * InputResultListener when the dialog is dismissed.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;

import com.belmevia.sdk.lib.dialog.DialogAction;
import com.belmevia.sdk.lib.dialog.DialogListener;
import com.belmevia.sdk.lib.dialog.InputTextDialog;
import com.belmevia.sdk.lib.events2.InputResultListener;
import com.belmevia.sdk.lib.events2.TypeChecks;
import com.belmevia.sdk.lib.validation.NotEmptyValidator;

public class InputDialogs {
	public static void showInputDialog(Context context, final String title, final InputResultListener listener) {
		showInputDialogWithMessage(context, title, null, listener);
	}

	public static void showInputDialogWithMessage(Context context, final String title, String message, final InputResultListener listener) {
		InputTextDialog dlg = new InputTextDialog(context);
		dlg.setValidator(new NotEmptyValidator(""));
		dlg.setTitle(title);
		// A non-null message prefills the field and is fully selected, so typing replaces it.
		if(message != null) {
			dlg.getInputField().setText(message);
			dlg.selectAll();
		}
		dlg.setCancelable(false);
		dlg.setListener(new DialogListener() {
			
			@Override
			public void onDismiss(DialogAction action, Object... args) {
				String result = null;
				// The text is taken whenever TypeChecks.isInstanceOf accepts args as String, while
				// success is true only for a Positive action, so a listener can receive text
				// alongside success false and must check success first.
				if(TypeChecks.isInstanceOf(String.class, args)) {
					result = (String)args[0];
				}
				boolean success = (action == DialogAction.Positive);
				if(listener != null) {
					listener.onInputResult(success, result);
				}
				
			}
		});
		dlg.show();
	}
}
