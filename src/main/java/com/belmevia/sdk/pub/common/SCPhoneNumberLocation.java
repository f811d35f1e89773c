/*
 * Pairs a country with an area and prints them as one location label.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

public class SCPhoneNumberLocation{
	public SCCountry country;
	public SCArea area;
	
	public SCPhoneNumberLocation(){
		
	}
	
	public SCPhoneNumberLocation(SCCountry country, SCArea area){
		this.country = country;
		this.area = area;
	}
	
	@Override
	public String toString(){
		// A missing country or a null name becomes "" and is simply left out of the label.
		String countryName = this.country != null 
				? StringExtra2.nullToEmpty(this.country.getName()) 
				: "";
		
		String areaName = this.area != null 
				? StringExtra2.nullToEmpty(this.area.getName()) 
				: "";
		
		StringBuilder sb = new StringBuilder();
		sb.append(countryName);
		// The separator appears only when both parts are present: "Germany / Berlin", but just
		// "Germany" when the area is absent.
		if(countryName.length() > 0 && areaName.length() > 0){
			 sb.append(" / ");
		}
		sb.append(areaName);
		return sb.toString();
	}
}
