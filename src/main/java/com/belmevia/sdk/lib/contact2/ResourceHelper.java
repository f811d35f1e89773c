/*
 * Looks up resource identifiers by name in the host app's package and turns them into
 * android.resource URIs. It also builds a date format from a string resource.
 */
package com.belmevia.sdk.lib.contact2;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class ResourceHelper {
	public static SimpleDateFormat getDateFormat(Resources res) {
		String pattern = res.getString(R.string.sc_date_pattern_without_date);
		// An empty pattern falls back to SimpleDateFormat's default pattern for the default
		// locale.
		return StringExtra2.isEmpty(pattern) ? new SimpleDateFormat() : new SimpleDateFormat(pattern);
	}

	public static int getResourceId(final String name) {
		return lookupResourceId(name, "id");
	}
	
	public static int lookupResourceId(final String name, final String type) {
		final String packageName =  C2CallSdk.instance().getContext().getPackageName();
		// getIdentifier returns 0 when no resource of that name and type exists; the log prints
		// the id in hexadecimal.
		final int result = C2CallSdk.instance().getContext().getResources()
								.getIdentifier(name, type, packageName);
		
		Ln.d("fc_tmp", "ResourcesExtra.getResource() - name: %s, type: %s, package: %s -> 0x%s", name, type, packageName, Integer.toString(result, 16));

		return result;
	}
	
	public static String getRawResourceUri(String name) {
		return StringExtra2.isEmpty(name) ? null : getResourceUri(lookupResourceId(name, "raw"));
	}
	
	/**
	 * An id of 0 is treated as not found and gives null; any other id is written in decimal after
	 * the package name.
	 */
	public static String getResourceUri(int resourceId) {
		if(resourceId == 0)
			return null;

		return String.format("android.resource://%s/%d", C2CallSdk.context().getPackageName(), resourceId);
		
	}
	
	
}
