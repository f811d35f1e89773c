/*
 * Decorator type for the contacts screen controller; it adds no methods.
 */
package com.belmevia.sdk.pub.gui.contacts.decorator;

import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface IContactsDecorator extends IDecorator<IContactsController> {
}
