/*
 * Ranks account tiers by a numeric level and maps their wire names back to constants; isPro and
 * isEnterprise compare levels, so each tier also passes the checks for every lower tier.
 */
package com.belmevia.sdk.core.management.affiliate.data;

import com.belmevia.lib.xml.StringExtra;

public enum AccountType {
	
	AT_FREE("AT_FREE", 0),
	AT_LIGHT("AT_LIGHT", 1),
	AT_PRO("AT_PRO", 2),
	AT_ENTERPRISE("AT_ENTERPRISE", 3);
	
	
	private static AccountType[] __values = values();
	
	private String _value;
	private int _level;

	private AccountType(String value, int level) {
		_value = value;
		_level = level;
	}
	
	
	public int level() {
		return _level;
	}

	public boolean isPro() {
		return _level >= AT_PRO.level();
	}
	public boolean isEnterprise() {
		return _level >= AT_ENTERPRISE.level();
	}
	
	/**
	 * Returns null for null, empty or unmatched names; matching is exact and case-sensitive.
	 */
	public static AccountType create(String value) {
		if(!StringExtra.isNullOrEmpty(value)) {
			
			for (AccountType a : __values) {
				if(a._value.equals(value)) {
					return a;
				}
			}
		}
		
		return null;
		
	}

}
