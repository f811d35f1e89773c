package com.belmevia.sdk.lib.offers;

import java.util.List;

/**
 * One offer network's feed.
 */
public interface OfferProvider {
	/**
	 * Fetches the network's current offers; null when they cannot be fetched.
	 */
	List<Offer> fetchOffers();
}
