/*
 * Holds one country at a time, read from a raw resource named after its dialing code once the
 * registry confirms the code exists. Lookups by code reuse the held country when codes match and
 * otherwise load, replacing it; area lookups take the same path.
 */
package com.belmevia.sdk.lib.country2;

import android.content.Context;

import com.belmevia.sdk.lib.contact2.FileUtil2;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

import java.io.InputStream;

public class CountryCache implements CountryProvider {
	
	private static CountryCache instance = new CountryCache();

	public static CountryCache getInstance() {
		return instance;
	}

	
	private int loadedCode = -1;
	
	private SCCountry country;

	public static String getStorageKey(int code) {
		return "np_" + Integer.toString(code);
	}
	

	public synchronized boolean load(Context ctx, int code){
		boolean res = false;
		try {
			SCCountry country = CountryRegistry.getInstance().getCountryByCode(ctx, code);
			if(country != null){
				// The name comes from getStorageKey, e.g. code 49 opens "np_49"; a null stream
				// leaves the held country unchanged and returns false.
				InputStream in = FileUtil2.openRawResourceByName(ctx, getStorageKey(code));
				if(in != null){
					this.country = SCCountry.desirialize(in);
					// loadedCode is set even if deserialization gives null, which also clears the
					// held country while res stays false.
					loadedCode = code;
					if(this.country != null)
						res = true;
				}
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
		
	@Override
	public SCCountry getLastCountry() {
		return country;
	}


	@Override
	public void stopDeserialization(Object source) {
		SCCountry.stopDeserialization(source);
	}


	@Override
	public SCCountry getCountryByCode(Context ctx, int countryCode) {
		// Matches against the held country's own code rather than loadedCode.
		if(country != null && country.getCode() == countryCode)
			return country;
		else if(load(ctx, countryCode))
			return country;
		else
			return null;
		
	}


	@Override
	public SCArea getArea(Context context, int countryCode, int areaCode) {
		SCCountry country = getCountryByCode(context, countryCode);
		if(country == null)
			return null;
		else 
			return country.getArea(areaCode);
	}

}
