package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DataFolderNames {

	/**
	 * Name of the app's folder under the external storage data directory: the last part of the
	 * package name.
	 */
	public static String getFolderName(Context context) {
		String pkg = context.getPackageName();
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	public static String getDataFolderName(Context context) {
		return getFolderName(context);
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
