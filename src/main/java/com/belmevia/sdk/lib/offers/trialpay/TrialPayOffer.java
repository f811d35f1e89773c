/*
 * TrialPay network offer that is always free and has rank 1.
 */
package com.belmevia.sdk.lib.offers.trialpay;

import com.belmevia.sdk.lib.offers.BaseOffer;
import com.belmevia.sdk.lib.offers.OfferCategory;

import java.util.EnumSet;

public class TrialPayOffer extends BaseOffer {

	public TrialPayOffer(String id, String name, String prompt, String url,
			String iconUrl, EnumSet<OfferCategory> types, int amount, int reward) {
		// name becomes the title and prompt the requirements, and iconUrl is passed as both the
		// image and the thumbnail URL.
		super(id, name, prompt, url, iconUrl, iconUrl, types, amount, reward);
	}

	@Override
	public int getRank() {
		return 1;
	}

	@Override
	public String getNetworkName(boolean shortName) {
		return shortName ? "TP" : "Trialpay";
	}

	@Override
	public boolean isFree() {
		return true;
	}
	

}
