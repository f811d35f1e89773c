package com.belmevia.sdk.core.management.ads;

/**
 * Lists ad network types whose codes match their constant names. create finds one by exact,
 * case-sensitive code and returns null for an unknown or null code.
 */
public enum AdNetworkType {
	ADN_FLURRY("ADN_FLURRY"),
	ADN_AARKI("ADN_AARKI"),
	ADN_SPONSORPAY("ADN_SPONSORPAY"),
	ADN_RADIUMONE("ADN_RADIUMONE"),
	ADN_VUNGLE("ADN_VUNGLE"),
	ADN_TAPJOY("ADN_TAPJOY")
	;

	private static AdNetworkType[] __values = values();
	
	private String _value;
	
	
	AdNetworkType(String value) {
		_value = value;
	}
	
	public static AdNetworkType create(String value) {
		for(AdNetworkType type : __values) {
			if(type._value.equals(value))
				return type;
		}
		return null;
	}
}
