/*
 * Declares country and area lookups by numeric code, access to the last held country, and stopping
 * deserialization for a source.
 */
package com.belmevia.sdk.lib.country2;

import android.content.Context;

import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

import java.io.Serializable;

public interface CountryProvider extends   Serializable {

	public SCCountry getCountryByCode(Context ctx, int countryCode);

	public SCCountry getLastCountry();
	
	public void stopDeserialization(Object source);
	
	public SCArea getArea(Context ctx, int countryCode, int areaCode);
	
}
