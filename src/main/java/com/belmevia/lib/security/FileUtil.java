package com.belmevia.lib.security;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/**
	 * New temp file with the given extension, in the app's cache folder, or in its external one
	 * (readable by other apps, e.g. for sharing) when external is set and there is one.
	 */
	public static File getTempFile(Context context, String ext, boolean external) throws IOException {
		return File.createTempFile("tmp", ext, getTempDir(context, external));
	}

	/**
	 * The file prefix + ext in the folder getTempFile(context, ext, external) uses.
	 */
	public static File getTempFile(Context context, String prefix, String ext, boolean external) throws IOException {
		return new File(getTempDir(context, external), prefix + ext);
	}

	private static File getTempDir(Context context, boolean external) {
		File dir = external ? context.getExternalCacheDir() : null;
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
