/*
 * Offer from the Aarki feed that ranks as 1, names its network "AAK" or "Aarki", counts as free
 * when its categories include Free, and keeps the index the parser gave it.
 */
package com.belmevia.sdk.lib.offers.aarki;

import com.belmevia.sdk.lib.offers.BaseOffer;
import com.belmevia.sdk.lib.offers.OfferCategory;

import java.util.EnumSet;

public class AarkiOffer extends BaseOffer {
	
	// Position on the generated Offer list.
	private int feedPosition = -1;
	
	/**
	 * position is the zero-based index among the offers the parser kept.
	 */
	public AarkiOffer(String key, String title,
			String requirements, String url, String imageUrl,
			String thumbUrl, EnumSet<OfferCategory> types, int providerId,
			int reward, int position) {
		super(key, title, requirements, url, imageUrl, thumbUrl, types,
				providerId, reward);
		this.feedPosition = position;
		
	}

	@Override
	public int getRank() {
		return 1;
	}		
	
	@Override
	public String getNetworkName(boolean shortName){
		return shortName ? "AAK" : "Aarki";
	}
	
	@Override
	public boolean isFree(){
		return this.getTypes().contains(OfferCategory.Free);
	}
	
	public int getFeedPosition(){
		return feedPosition;
	}
	
}
