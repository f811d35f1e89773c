/*
 * Decorator contract for the new-message screen: each method receives the controller and is the
 * hook for one part of it (send button, share area, SMS character count, price info), while
 * decorateRichMessageThumb also gets the Bitmap to show as the attachment thumbnail.
 */
package com.belmevia.sdk.pub.gui.newmessage.decorator;

import android.graphics.Bitmap;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;

public interface INewMessageDecorator extends IDecorator<INewMessageController> {
	void decorateSendButton(INewMessageController controller);
	void decorateContainerShare(INewMessageController controller);
	void decorateSmsCharCount(INewMessageController controller);
	void decoratePriceInfo(INewMessageController controller);
	void decorateRichMessageThumb(INewMessageController controller, Bitmap thumb);
}
