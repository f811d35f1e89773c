/*
 * Fetches RadiumOne offers for the current user. It reads the profile, requests the XML feed with
 * the profile id and logs the feed. It then parses the feed with a fresh RadiumOneOfferParser,
 * hands the list to setOffers and returns it.
 */
package com.belmevia.sdk.lib.offers.radiumone;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.offers.BaseOfferProvider;
import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.contact2.LogUtils;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.thirdparty.radiumone.RadiumOne;

import java.util.List;

public class RadiumOneOfferProvider extends BaseOfferProvider {
	
	@Override
	public List<Offer> fetchOffers() {
		final RadiumOneOfferParser parser = new RadiumOneOfferParser();

		final SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
		// Without a profile there is no id for the feed request, so it returns null and setOffers
		// is not called.
		if(profile == null){
			Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");
			return null;
		}
		
		final String xml = RadiumOne.instance().getXmlFeed(C2CallSdk.instance().getContext(), profile.getId());
		LogUtils.logLong("fc_offerwall", "RadiumOne feed: " + xml);
		List<Offer> offers = parser.parseOffers(xml);
		setOffers(offers);
			
		return offers;
	}

}
