package com.belmevia.sdk.lib.dialog;

/**
 * How a dialog was left: confirmed or closed.
 */
public enum DialogAction {
	Positive,
	Close
}
