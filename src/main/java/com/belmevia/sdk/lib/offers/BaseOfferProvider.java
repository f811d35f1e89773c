/*
 * Keeps a replaceable offer list for offer providers, swapped under the object's lock by
 * setOffers.
 */
package com.belmevia.sdk.lib.offers;

import java.util.LinkedList;
import java.util.List;

abstract public class BaseOfferProvider implements OfferProvider {
	private List<Offer> offers = new LinkedList<Offer>();
	private int limit = -1;
	

	public synchronized void setOffers(List<Offer> offers) {
		this.offers = offers;
	}

}
