package com.belmevia.sdk.core.management.ads;

/**
 * Describes where an ad space sits and whether it is a banner: both banner positions report true
 * from isBanner and the interstitial reports false. create maps a code back to its constant, or to
 * null.
 */
public enum AdSpaceType {
	AS_BANNER_TOP("AS_BANNER_TOP", true),
	AS_BANNER_BOTTOM("AS_BANNER_BOTTOM", true),
	AS_INTERSTITIAL("AS_INTERSTITIAL", false),
	;

	
	private static AdSpaceType[] __values = values();
	
	private String _value;
	private boolean _isBanner;
	
	AdSpaceType(String value, boolean isBanner) {
		_value = value;
		_isBanner = isBanner;
	}

	
	public boolean isBanner() { return _isBanner; }
	
	public static AdSpaceType create(String value) {
		for(AdSpaceType type : __values) {
			if(type._value.equals(value))
				return type;
		}
		return null;
	}
	
}
