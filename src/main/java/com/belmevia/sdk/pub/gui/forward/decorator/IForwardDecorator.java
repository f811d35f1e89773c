/*
 * Decorator contract for the call-forward form, with separate hooks for filling the number field
 * and the switch.
 */
package com.belmevia.sdk.pub.gui.forward.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.forward.controller.IForwardController;

public interface IForwardDecorator extends IDecorator<IForwardController> {
	void onDecorateNumber(IForwardController controller);
	void onDecorateSwitch(IForwardController controller);
}
