/*
 * Extracts the host of a URL string, returning null for empty input, a URL without a host, or a
 * parse exception.
 */
package com.belmevia.sdk.lib.contact2;

import android.net.Uri;

public class UriUtils {
	public static String getHost(String url) {
		String result = null;
		
		if(StringExtra2.isEmpty(url))
			return result;
		
		try  {
			final Uri uri = Uri.parse(url);			
			result = uri.getHost();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
}
