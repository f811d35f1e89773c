/*
 * Stand-in for the Google Play in-app billing helper (IabHelper sample set). Nothing is ever paid.
 */
package com.belmevia.sdk.pub.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases the user owns, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> _purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return _purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(_purchases.values());
	}

	@Override
	public String toString() {
		return "Inventory" + _purchases.keySet();
	}
}
