/*
 * SponsorPay network offer that passes its fields unchanged to BaseOffer and returns rank 1 and
 * the names "SP" or "SponsorPay".
 */
package com.belmevia.sdk.lib.offers.sponsorpay;

import com.belmevia.sdk.lib.offers.BaseOffer;
import com.belmevia.sdk.lib.offers.OfferCategory;

import java.util.EnumSet;

public class SponsorPayOffer extends BaseOffer {

	public SponsorPayOffer(String key, String title, String requirements,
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
		return shortName ? "SP" : "SponsorPay";
	}

	@Override
	public boolean isFree() {
		// Free only when its categories include Download: {Download, Video} is free, {Survey} is
		// not.
		return getTypes().contains(OfferCategory.Download);
	}

}
