package com.belmevia.sdk.lib.device;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;

/**
 * The service's settings for this device model (CMD_CHECKANDROIDDEVICE), kept in the global
 * preferences under "sc_device_settings".
 */
public class DeviceSettings {

	private static final DeviceSettings __instance = new DeviceSettings();

	public static DeviceSettings instance() {
		return __instance;
	}

	/**
	 * Stores the settings; null (no reply) leaves the stored ones.
	 */
	public void apply(String settings) {
		Ln.d("fc_tmp", "DeviceSettings.apply() - %s", settings);
		if (settings != null) {
			GlobalPrefs.getInstance().putString("sc_device_settings", settings);
		}
	}
}
