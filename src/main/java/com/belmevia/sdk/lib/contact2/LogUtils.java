/*
 * Splits a long string into 2048-character chunks and logs each in order through Ln.d.
 */
package com.belmevia.sdk.lib.contact2;

import com.belmevia.lib.androidlog.Ln;

public class LogUtils {
	public synchronized static void logLong(final String tag, final String str) {
			// Runs length/2048+1 times: length 5000 gives chunks 0-2048, 2048-4096, 4096-5000;
			// length 4096 ends with an empty chunk.
			for(int i = 0; i <= str.length() / 2048; i++) {
				int start = i * 2048;
				int end = (i + 1) * 2048;
				end = end > str.length() ? str.length() : end;
				Ln.d(tag, str.substring(start, end));
			}
	}
}
