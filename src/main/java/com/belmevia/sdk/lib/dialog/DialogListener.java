package com.belmevia.sdk.lib.dialog;

/**
 * Told when a dialog is dismissed; args are the dialog's inputs.
 */
public interface DialogListener {
	void onDismiss(DialogAction action, Object... args);
}
