/*
 * Fetches SponsorPay offers for the current user. It reads the profile, requests the XML feed with
 * the profile id, parses it with a fresh SponsorPayOfferParser, passes the list to setOffers and
 * returns it.
 */
package com.belmevia.sdk.lib.offers.sponsorpay;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.offers.BaseOfferProvider;
import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.thirdparty.sponsorpay.SponsorPay;

import java.util.List;

public class SponsorPayOfferProvider extends BaseOfferProvider {

	@Override
	public List<Offer> fetchOffers() {
		final SponsorPayOfferParser parser = new SponsorPayOfferParser();

		final SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
		// With no profile it returns null, and setOffers is not called.
		if (profile == null) {
			Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");
			return null;
		}
		final String xml = SponsorPay.instance().getXmlFeed(
				C2CallSdk.instance().getContext(), profile.getId());
		
		List<Offer> offers = parser.parseOffers(xml);
		setOffers(offers);

		return offers;
	}

}
