/*
 * Holds one offer as an XML "Ad" element for the Simple XML framework, either read from XML or
 * built from a live Offer. The Offer constructor turns the offer's values into strings: the
 * categories become category value strings, and the bitmap becomes a hex string. getOfferTypes
 * turns those strings back into an EnumSet. Fields such as key, free and priority are only filled
 * when an Ad element is read from XML.
 */
package com.belmevia.sdk.lib.offers.ad;

import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.offers.OfferCategory;
import com.belmevia.sdk.lib.contact2.BitmapLoader;
import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Because strict is false, elements in an incoming Ad that match no field are skipped instead of
 * failing the read.
 */
@Root(name="Ad", strict = false)
public class OfferAd {
	
	/**
	 * Every element is optional, so a field whose element is missing stays null.
	 */
	@Element(required = false, name = "key")
	private String key;
	@Element(required = false, name = "title")
	private String title;
	
	@Element(required = false, name = "provider")
	private String provider;
	@Element(required = false, name = "free")
	private String free;
	@Element(required = false, name = "priority")
	private String priority;
	@Element(required = false, name = "pushOnly")
	private String pushOnly;
	@Element(required = false, name = "push")
	private String push;
	@Element(required = false, name = "manualAd")
	private String manualAd;
	@Element(required = false, name = "description")
	private String description;
	@Element(required = false, name = "url")
	private String url;
	@Element(required = false, name = "expireDate")
	private String expireDate;
	@Element(required = false, name = "rewardAmount")
	private String rewardAmount;
	@Element(required = false, name = "clientType")
	private String clientType;
	@Element(required = false, name = "edited")
	private String edited;
	@Element(required = false, name = "used")
	private String used;
	@Element(required = false, name = "includeInCountries")
	private String includeInCountries;
	@Element(required = false, name = "excludeInCountries")
	private String excludeInCountries;
	@Element(required = false, name = "extra")
	private String extra;
	@Element(required = false, name = "imageData")
	private String imageData;
	@Element(required = false, name = "imageUrl")
	private String imageUrl;

	/**
	 * Inline list, so each category is written as its own "type" element directly inside Ad; it is
	 * null when there were no categories.
	 */
	@ElementList(inline = true, entry = "type", required = false)
	private List<String> type;
	
	
	public OfferAd(){
		
	}
	
	public OfferAd(Offer offer){
		if(offer != null){
			// Any exception is printed and swallowed, so fields assigned before the failing step
			// keep their values and the rest stay null.
			try{
				copyOfferTypes(offer);
				encodeImage(offer);
				title 			= offer.getTitle();
				provider 	= offer.getNetworkName(false); 
				imageUrl		= offer.getImageUrlFor(true);
				// Stored as text, so an amount of 250 becomes "250".
				rewardAmount 	= "" + offer.getAmount();
				description 	= offer.getRequirements();
				url				= offer.getUrl();
					
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	private void encodeImage(Offer offer) {
		// Nothing is stored when the offer has no bitmap or no bytes come back, and imageData then
		// stays null.
		if(offer.getBitmap(false) != null){
			byte[] d = BitmapLoader.toByteArray(offer.getBitmap(false));
			if(d != null){
				imageData = StringExtra2.bytesToHex(d);
			}
		}
	}

	private void copyOfferTypes(Offer offer){
		// The list is created only when the offer has at least one category, and entries with
		// empty values are dropped, so it can still end up empty.
		if(offer.getTypes() != null && !offer.getTypes().isEmpty()){
			type = new ArrayList<String>();
			for(OfferCategory c : offer.getTypes()){
				String value = c.getValue();
				if(!StringExtra2.isEmpty(value)){
					type.add(value);
				}
			}		
		}
	}
	
	/**
	 * Rebuilds the set through OfferCategory.fromValue: duplicate strings collapse into one entry,
	 * and a null list gives an empty set rather than null.
	 */
	public EnumSet<OfferCategory> getOfferTypes(){
		EnumSet<OfferCategory> result = EnumSet.noneOf(OfferCategory.class);
		if(type != null){
			for(String s : type){
				result.add(OfferCategory.fromValue(s));
			}
		}
		return result;
	}
	
	
	public String getKey() {
		return key;
	}

	public String getProvider() {
		return provider;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getRewardAmount() {
		return rewardAmount;
	}

	public String getUrl() {
		return url;
	}

	public String getImageData() {
		return imageData;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	// ------------------------- overrides ----------------------------

	@Override
	public String toString() {
		return "Ad{" +
				"title='" + title + '\'' +
				", provider='" + provider + '\'' +
				", free='" + free + '\'' +
				", priority='" + priority + '\'' +
				'}';
	}
}
