/*
 * Each get call opens the private shared preferences file and wraps it in a Pref. Each setter
 * writes one key with apply, which stores the value asynchronously. Getters fall back to 640 by
 * 480, quality index 0 and a hidden tuner when a key was never written.
 */
package com.belmevia.sdk.pub.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings of the video recorder: frame size, quality index, filter tuner shown.
 */
public class SCPrefVideoRecording {

	private static final String PREFS = "sc_pref_video_recording";

	public static Pref get(Context context) {
		return new Pref(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
	}

	public static class Pref {
		private final SharedPreferences _prefs;

		/**
		 * Private, so Pref objects come only from get.
		 */
		private Pref(SharedPreferences prefs) {
			_prefs = prefs;
		}

		public int getWidth() {
			return _prefs.getInt("width", 640);
		}

		public void setWidth(int width) {
			_prefs.edit().putInt("width", width).apply();
		}

		public int getHeight() {
			return _prefs.getInt("height", 480);
		}

		public void setHeight(int height) {
			_prefs.edit().putInt("height", height).apply();
		}

		public int getQualityIdx() {
			return _prefs.getInt("quality_idx", 0);
		}

		public void setQualityIdx(int idx) {
			_prefs.edit().putInt("quality_idx", idx).apply();
		}

		public boolean getShowFilterTuner() {
			return _prefs.getBoolean("show_filter_tuner", false);
		}

		public void setShowFilterTuner(boolean show) {
			_prefs.edit().putBoolean("show_filter_tuner", show).apply();
		}
	}
}
