/*
 * Event reporting the end of an in-app purchase: the Purchase involved and whether it succeeded.
 * Both are fixed at construction and read through getters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.billing.util.Purchase;

/**
 * An in-app purchase ended.
 */
public class SCPurchaseEvent extends SCBaseEvent {
	private final Purchase _purchase;
	private final boolean _success;

	public SCPurchaseEvent(Purchase purchase, boolean success) {
		_purchase = purchase;
		_success = success;
	}

	public Purchase getPurchase() {
		return _purchase;
	}

	public boolean isSuccess() {
		return _success;
	}
}
