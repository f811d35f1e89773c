/*
 * Fixes the controller type of IDecorator to IRegisterController for decorators that fill the
 * register screen.
 */
package com.belmevia.sdk.pub.gui.register.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterController;

public interface IRegisterDecorator extends IDecorator<IRegisterController> {
}
