/*
 * Decorator contract for the incoming call screen, with separate hooks for the caller text and the
 * caller picture.
 */
package com.belmevia.sdk.pub.gui.incomingcall.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;

public interface ICallInDecorator extends IDecorator<IIncomingCallController> {
	void onDecorateTextCaller(IIncomingCallController controller);
	void onDecoratePicture(IIncomingCallController controller);
}
