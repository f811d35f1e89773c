/*
 * Types the generic decorator for call-me-link controllers without adding any hooks.
 */
package com.belmevia.sdk.pub.gui.callmelink.decorator;

import com.belmevia.sdk.pub.gui.callmelink.controller.ICallMeLinkController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface ICallMeLinkDecorator extends IDecorator<ICallMeLinkController> {
}
