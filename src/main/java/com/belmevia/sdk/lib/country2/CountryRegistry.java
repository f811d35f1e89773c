/*
 * Parses the countrycodes XML resource once into a process-wide table keyed by dialing code. Names
 * joined by a slash also get a reversed copy, kept in a separate set that code lookups never
 * reach. getCountries merges both and can cut joined names to their first part; findByIso2
 * searches that cut list. Lookups load first if nothing has loaded yet.
 */
package com.belmevia.sdk.lib.country2;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.util.SCCountry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;

public class CountryRegistry {
	/**
	 * A later element with the same code replaces the earlier entry.
	 */
	private final Map<Integer, SCCountry> countries = Collections
			.synchronizedMap(new TreeMap<Integer, SCCountry>());

	private final Set<SCCountry> countrySet = new HashSet<SCCountry>();

	private boolean loaded = false;
	
	private static CountryRegistry instance = new CountryRegistry();
	
	public static CountryRegistry getInstance() {
		return instance;
	}

	
	private final boolean enabled;
	
	private CountryRegistry() {
		enabled = false;
	}

	/**
	 * Returns false only when the parse as a whole fails, which leaves loaded false so the next
	 * call retries; a bad single element is logged and skipped.
	 */
	public synchronized boolean load(Context ctx) {
		boolean res = true;

		if (!isLoaded()) {
			XmlResourceParser parser = null;
			try {
				// Clearing first keeps a retry from inheriting entries of a failed partial run.
				countries.clear();
				countrySet.clear();
				parser = ctx.getResources().getXml(
						R.xml.countrycodes);
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlResourceParser.START_TAG:
						if (parser.getName().equals("country")) {
							try {
								String name = parser.getAttributeValue(null,
										"name");
								String iso = parser.getAttributeValue(null,
										"iso");
								// A missing or non-numeric code throws, and the inner catch skips
								// that element.
								Integer code = Integer.parseInt(parser
										.getAttributeValue(null, "code"));
								if (name != null && code != null) {
									countries
											.put(code, new SCCountry(name, code, iso));
									
									// Combined names like "A/B" are also registered in reversed form "B/A"
									int idx = name.indexOf("/");
									// The slash needs text on both sides, e.g. "A/B" also
									// registers "B/A"; if iso holds no slash, indexing throws and
									// only the reversed copy is lost.
									if(idx > 0 && idx < name.length()-1){
										String[] parts = name.split("/");
										String[] isoParts = iso.split("/");
										
										String newName = parts[1] + "/" + parts[0];
										String newIso = isoParts[1] + "/" + isoParts[0];
										
										countrySet.add(new SCCountry(newName.trim(), code, newIso));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case XmlResourceParser.TEXT:
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
				
				

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (parser != null)
					parser.close();
			}
			loaded = true;
		}

		return res;
	}

	public synchronized SortedSet<SCCountry> getCountries(Context ctx, boolean stripHybrids) {
		if (!isLoaded())
			load(ctx);
		
		
		SortedSet<SCCountry> countries = new TreeSet<SCCountry>(this.countries.values());
		for (SCCountry c2 : this.countrySet) {
			countries.add(c2);
		}
		
		// Stripping replaces an entry with a reduced copy, so the objects stored in the map keep
		// their names for later lookups by code.
		if (stripHybrids) {
			// Reduce combined names like "A/B" to their first part
			for (SCCountry c2 : new ArrayList<SCCountry>(countries)) {
				String name = c2.getName();
				String iso =  c2.getIso2();
				
				int idx = name.indexOf("/");
				if(idx > 0 && idx < name.length()-1){
					String[] parts = name.split("/");
					String[] isoParts = iso.split("/");
					
					
					countries.remove(c2);
					countries.add(new SCCountry(parts[0].trim(), c2.getCode(), isoParts[0].trim()));
					
				}
				
				 
			}
		}
		
		return countries;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public SCCountry getCountryByCode(Context ctx, int countryCode) {
		if (!isLoaded())
			load(ctx);

		return countries.get(countryCode);
	}
	
	public SCCountry findByIso2(Context ctx, String iso2){
		if(iso2  == null)
			return null;
		
		try{

			// In the cut list both iso parts stay findable: iso "x/y" on "A/B" yields "A" for "x"
			// and "B" for "y", first match in sorted order.
			SortedSet<SCCountry> all = getCountries(ctx, true);
			for(SCCountry it : all){
				if(it.getIso2().equalsIgnoreCase(iso2))
					return it;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
