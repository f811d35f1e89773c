// Stand-in for the zxing Android integration's IntentResult (the zxing-android-embedded 2.x API
// the app calls; no package serves that version): the outcome of a scan.
package com.google.zxing.integration.android;

public final class IntentResult {
	private final String mContents;
	private final String mFormatName;

	IntentResult(String contents, String formatName) {
		mContents = contents;
		mFormatName = formatName;
	}

	/** The scanned text, or null when nothing was scanned. */
	public String getContents() {
		return mContents;
	}

	public String getFormatName() {
		return mFormatName;
	}
}
