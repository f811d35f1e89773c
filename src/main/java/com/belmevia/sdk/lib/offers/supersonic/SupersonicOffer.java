/*
 * Supersonic network offer that passes its fields unchanged to BaseOffer and returns rank 1 and
 * the names "SSA" or "Supersonic"; isFree is left to BaseOffer.
 */
package com.belmevia.sdk.lib.offers.supersonic;

import com.belmevia.sdk.lib.offers.BaseOffer;
import com.belmevia.sdk.lib.offers.OfferCategory;

import java.util.EnumSet;

public class SupersonicOffer extends BaseOffer {

	public SupersonicOffer(String key, String title, String requirements,
			String url, String imageUrl, String thumbUrl,
			EnumSet<OfferCategory> types, int amount, int reward) {
		super(key, title, requirements, url, imageUrl, thumbUrl, types, amount,
				reward);
	
	}

	@Override
	public int getRank() {
		return 1;
	}

	@Override
	public String getNetworkName(boolean shortName) {
		return shortName ? "SSA" : "Supersonic";
	}

}
