package com.belmevia.sdk.pub.gui.contactdetail.controller;

import com.belmevia.sdk.pub.common.SCPhoneNumberType;

/**
 * A row of the contact detail's number tables.
 */
public interface IContactDetailNumberRow {
	SCPhoneNumberType getType();
	void setPriceInfo(String priceInfo);
}
