/*
 * Types the generic decorator for call-bar controllers, adding no hooks of its own.
 */
package com.belmevia.sdk.pub.gui.callbar.decorator;

import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface ICallbarDecorator extends IDecorator<ICallbarController> {
}
