package com.belmevia.sdk.core.management.ads;

/**
 * Names ad network handlers by fixed string codes. create scans the cached values() array and
 * returns null when no code equals the argument, including null.
 */
public enum AdNetworkHandler {
	ADNET_ADWHIRL("ADNET_ADWHIRL"),
	ADNET_FLURRY("ADNET_FLURRY")
	;

	private static AdNetworkHandler[] __values = values();
	private String _value;
	
	AdNetworkHandler(String value) {
		_value = value;
	}
	
	public static AdNetworkHandler create(String value) {
		for(AdNetworkHandler type : __values) {
			if(type._value.equals(value))
				return type;
		}
		return null;
	}
}
