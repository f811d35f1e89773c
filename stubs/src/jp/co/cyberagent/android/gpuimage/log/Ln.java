/*
 * Stand-in for the GPUImage fork's logger: writes to android.util.Log.
 */
package jp.co.cyberagent.android.gpuimage.log;

import android.util.Log;

public class Ln {
	public static void d(String tag, String format, Object... args) {
		Log.d(tag, args.length > 0 ? String.format(format, args) : format);
	}
}
