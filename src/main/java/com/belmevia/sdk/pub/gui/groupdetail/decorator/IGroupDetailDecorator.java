/*
 * Decorator contract for the group detail screen, with separate hooks for the secure lock, the
 * edit button and the picture.
 */
package com.belmevia.sdk.pub.gui.groupdetail.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;

public interface IGroupDetailDecorator extends IDecorator<IGroupDetailController> {
	void onDecorateSecureLock(IGroupDetailController controller);
	void decorateEditButton(IGroupDetailController controller);
	void onDecoratePicture(IGroupDetailController controller);
}
