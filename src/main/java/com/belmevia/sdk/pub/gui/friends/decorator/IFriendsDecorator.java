/*
 * Decorator contract for the friends screen, reusing the filter list decorator hooks unchanged.
 */
package com.belmevia.sdk.pub.gui.friends.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IFilterListDecorator;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;

public interface IFriendsDecorator extends IFilterListDecorator<IFriendsController> {
}
