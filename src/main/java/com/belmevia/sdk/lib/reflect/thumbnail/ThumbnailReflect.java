/*
 * Creates a video thumbnail through android.media.ThumbnailUtils without linking to it directly.
 * The class is loaded by name when this class loads, and createVideoThumbnail(String, int) is
 * cached only if that load succeeds.
 */
package com.belmevia.sdk.lib.reflect.thumbnail;

import android.graphics.Bitmap;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.reflect.base.ReflectionHelper;

import java.lang.reflect.Method;

public class ThumbnailReflect extends ReflectionHelper
{
	//================================================================================
	// Class
	//================================================================================
	private static Class __thumbnailUtilsClass = null;	
	static {
		try {
			__thumbnailUtilsClass = Class.forName("android.media.ThumbnailUtils");
		}
		catch(Exception e) {
			Ln.e("fc_error", "* * * Class __profileClass not found");
		}
		if(__thumbnailUtilsClass != null) {
			initMethod();
		}
	}	
	
	//================================================================================
	// Method
	//================================================================================
	// No initializer, so the value set by the static block above is kept
	private static Method __methodCreateVideoThumbnail;
		
	private static void initMethod() {
		__methodCreateVideoThumbnail = findMethod(__thumbnailUtilsClass, "createVideoThumbnail", String.class, int.class);
	}
		
	public static Bitmap createVideoThumbnail(String filePath, int size) {
		Bitmap result = null;
		try {
			// The method is static, so the receiver is null. A missing method, a failed call or a
			// null return all leave the result null, and a result of the wrong type is caught by
			// the surrounding try.
			result = (Bitmap)invokeMethod(__methodCreateVideoThumbnail, null, filePath, size);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
}
