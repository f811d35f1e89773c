/*
 * Fetches offers by requesting the feed for the current profile's id, parsing it with
 * AarkiFeedParser, and storing the result through setOffers. Without a profile nothing is fetched
 * or stored, and any failure returns null.
 */
package com.belmevia.sdk.lib.offers.aarki;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.offers.BaseOfferProvider;
import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.thirdparty.aarki.Aarki;

import java.util.List;

public class AarkiOfferProvider extends BaseOfferProvider {
	
	@Override
	public List<Offer> fetchOffers() {
		List<Offer> result = null;
		try{
			AarkiFeedParser p = new AarkiFeedParser();
			SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
			if(profile == null){
				Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");						
			}
			else{
				// setOffers is called with the parse result even when that result is null.
				result = p.parse(Aarki.instance().getFeed(C2CallSdk.instance().getContext(), profile.getId()));
				setOffers(result);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			result = null;
		}	
		
		return result;
	}

}
