/*
 * Offer from the Flurry network that passes every field unchanged to BaseOffer and reports "Fly"
 * or "Flurry" as its name.
 */
package com.belmevia.sdk.lib.offers.flurry;

import com.belmevia.sdk.lib.offers.BaseOffer;
import com.belmevia.sdk.lib.offers.OfferCategory;

import java.util.EnumSet;

public class FlurryOffer extends BaseOffer {

	public FlurryOffer(String key, String title, String requirements,
			String url, String imageUrl, String thumbUrl,
			EnumSet<OfferCategory> types, int payout, int reward) {
		super(key, title, requirements, url, imageUrl, thumbUrl, types, payout,
				reward);

	}

	// ----------------------- overrides -------------------------------

	@Override
	public int getRank() {
		// Rank 10, against the rank of 1 returned by the other network offers here.
		return 10;
	}

	@Override
	public String getNetworkName(boolean shortName) {
		return shortName ? "Fly" : "Flurry";
	}

	@Override
	public boolean isFree() {
		// Counted as free whatever its categories are.
		return true;
	}

}
