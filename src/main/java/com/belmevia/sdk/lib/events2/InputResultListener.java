/*
 * Callback for an input dialog: confirm tells whether the user accepted, and value carries the
 * entered text.
 */
package com.belmevia.sdk.lib.events2;

public interface InputResultListener {
	void onInputResult(boolean confirm, String value);
}
