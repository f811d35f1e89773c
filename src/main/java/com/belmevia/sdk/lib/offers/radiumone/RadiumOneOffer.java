/*
 * RadiumOne network offer that passes its fields unchanged to BaseOffer and returns rank 1 and the
 * names "R1" or "RadiumOne"; it does not override isFree, so BaseOffer decides that.
 */
package com.belmevia.sdk.lib.offers.radiumone;

import com.belmevia.sdk.lib.offers.BaseOffer;
import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.offers.OfferCategory;

import java.util.EnumSet;

public class RadiumOneOffer extends BaseOffer implements Offer {

	public RadiumOneOffer(String key, String title, String requirements,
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
		return shortName ? "R1" : "RadiumOne";
	}

}
