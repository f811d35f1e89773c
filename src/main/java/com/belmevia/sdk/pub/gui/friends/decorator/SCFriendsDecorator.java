/*
 * Feeds the base filter list decorator with the friends controller's own filter description and
 * active flag. Both values are read from the controller each time the base class asks for them.
 */
package com.belmevia.sdk.pub.gui.friends.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.BaseFilterListDecorator;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;

/**
 * Shows the friend list's filter state and description.
 */
public class SCFriendsDecorator extends BaseFilterListDecorator<IFriendsController> implements IFriendsDecorator {

	@Override
	protected String getFilterDescription(IFriendsController controller) {
		return controller.createFilterDescription();
	}

	@Override
	protected boolean isFilterActive(IFriendsController controller) {
		return controller.isFilterActive();
	}
}
