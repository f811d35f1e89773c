package com.belmevia.sdk.pub.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the progress dialog shown while a SimpleAsyncTask runs.
 */
public interface IProgressDialogFactory {
	ProgressDialog createProgressDialog(Context context);
}
