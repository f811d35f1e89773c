/*
 * Lists the feature flags an affiliate app can declare, each paired with the exact text used in
 * its XML AppUse entries; create maps that text back to a constant and returns null for unknown or
 * null text.
 */
package com.belmevia.sdk.core.management.affiliate.data;

public enum AppUse {
	
	USE_VIDEOCALL("USE_VIDEOCALL"),
	USE_VOIPCALL("USE_VOIPCALL"),
	USE_INSTANTMESSAGE("USE_INSTANTMESSAGE"),
	USE_RICHMESSAGE("USE_RICHMESSAGE"),
	USE_SMS("USE_SMS"),
	USE_PSTN("USE_PSTN"),
	USE_GROUPSERVICES("USE_GROUPSERVICES"),
	USE_FLURRYANALYSIS("USE_FLURRYANALYSIS"),
	USE_DID("USE_DID"),
	USE_FACEBOOK("USE_FACEBOOK"),
	USE_CALLMELINK("USE_CALLMELINK"),
	USE_ADS("USE_ADS"),
	USE_INAPP_PURCHASE("USE_INAPP_PURCHASE"),
	USE_INSTALL_OFFERS("USE_INSTALL_OFFERS");
	
	/**
	 * Cached once because values() builds a new array on each call.
	 */
	private static AppUse[] __values = values();
	
	public static AppUse create(String value) {
		for (AppUse appUse : __values) {
			if(appUse._value.equals(value)) {
				return appUse;
			}
		}
		return null;
	}
	
	
	
	private String _value;

	private AppUse(String value) {
		_value = value;
	}
	
	public String value() {
		return _value;
	}

}
