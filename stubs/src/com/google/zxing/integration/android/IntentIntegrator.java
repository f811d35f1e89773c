// Stand-in for the zxing Android integration's IntentIntegrator (the zxing-android-embedded 2.x
// API the app calls; no package serves that version). It starts a scan through the
// standard scan intent, com.google.zxing.client.android.SCAN, which any installed scanner app (or
// the host) answers with SCAN_RESULT / SCAN_RESULT_FORMAT.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {
	public static final int REQUEST_CODE = 0x0000c0de;
	public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	public static final Collection<String> ONE_D_CODE_TYPES = Collections.unmodifiableList(Arrays.asList(
			"UPC_A", "UPC_E", "EAN_8", "EAN_13", "CODE_39", "CODE_93", "CODE_128", "ITF", "RSS_14", "RSS_EXPANDED"));

	private final Activity mActivity;
	private final Intent mIntent = new Intent(SCAN_ACTION);

	public IntentIntegrator(Activity activity) {
		mActivity = activity;
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
	}

	public void setDesiredBarcodeFormats(Collection<String> formats) {
		StringBuilder joined = new StringBuilder();
		for (String format : formats) {
			if (joined.length() > 0)
				joined.append(',');
			joined.append(format);
		}
		mIntent.putExtra("SCAN_FORMATS", joined.toString());
	}

	public void setPrompt(String prompt) {
		mIntent.putExtra("PROMPT_MESSAGE", prompt);
	}

	public void setResultDisplayDuration(long ms) {
		mIntent.putExtra("RESULT_DISPLAY_DURATION_MS", ms);
	}

	/** A wide, low scan window, for one-dimensional codes. */
	public void setWide() {
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		mIntent.putExtra("SCAN_WIDTH", dm.widthPixels * 9 / 10);
		mIntent.putExtra("SCAN_HEIGHT", dm.heightPixels / 4);
	}

	public void setCameraId(int cameraId) {
		mIntent.putExtra("SCAN_CAMERA_ID", cameraId);
	}

	public void initiateScan() {
		if (mIntent.resolveActivity(mActivity.getPackageManager()) == null) {
			Log.w("IntentIntegrator", "no application answers " + SCAN_ACTION);
			return;
		}
		mActivity.startActivityForResult(mIntent, REQUEST_CODE);
	}

	/** The scan outcome, or null when the result is not a scan's. */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE)
			return null;
		if (resultCode == Activity.RESULT_OK && intent != null)
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
		return new IntentResult(null, null);
	}
}
