/*
 * Both hooks just ask the controller, so the base decorator shows whatever filter text and state
 * the controller reports.
 */
package com.belmevia.sdk.pub.gui.contacts.decorator;

import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;
import com.belmevia.sdk.pub.gui.core.decorator.BaseFilterListDecorator;

/**
 * Shows the contacts screen's filter state.
 */
public class SCContactsDecorator extends BaseFilterListDecorator<IContactsController> implements IContactsDecorator {

	/**
	 * The text comes from the controller's createFilterDescription each time this is called.
	 */
	@Override
	protected String getFilterDescription(IContactsController controller) {
		return controller.createFilterDescription();
	}

	@Override
	protected boolean isFilterActive(IContactsController controller) {
		return controller.isFilterActive();
	}

}
