/*
 * Helpers around Intents: passing an arbitrary object by registering it in SoftReferenceRegistry
 * and sending only its UUID, checking whether any activity can handle an Intent, and dumping a
 * Bundle as text.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.belmevia.sdk.lib.cache.SoftReferenceRegistry;

import java.util.List;
import java.util.UUID;

public class IntentUtils {
	
	/**
	 * Only the UUID travels in the Intent, split into its two 64-bit halves; the boolean extra
	 * marks the Intent as carrying such a registry key rather than the data itself, and the
	 * returned UUID is that key.
	 */
	public static UUID putUuidExtras(Intent intent, Object data) {
		UUID uuid =  SoftReferenceRegistry.register(data);
		intent.putExtra("com.belmevia.app.android.friendcaller.dataLeastSigBits", uuid.getLeastSignificantBits());
		intent.putExtra("com.belmevia.app.android.friendcaller.dataMostSigBits", uuid.getMostSignificantBits());
		intent.putExtra("com.belmevia.app.android.friendcaller.dataNonParcelabel", true);
		return uuid;
	}
	
	public static boolean canResolveIntent(Context context, Intent intent) {
		boolean bResolveable = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,0);
        // True when at least one activity matches the Intent with query flags 0.
        bResolveable = list.size() > 0;
        return bResolveable;
	}
	
	public static String bundleToString(Bundle b) {
		String txt = "";
		if(b == null)
			return txt;
		
		StringBuilder sb = new StringBuilder();		
		// Each entry becomes "key : value" on its own line; a null Bundle gives "".
		for(String key : b.keySet()) {
			Object o = b.get(key);
			sb.append(key)
			.append(" : ")
			.append(o)
			.append("\n");
		}
		
		txt = sb.toString();		
		return txt;
	}
	
}
