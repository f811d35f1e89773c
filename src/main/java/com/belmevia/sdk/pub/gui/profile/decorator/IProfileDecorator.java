/*
 * Decorator contract for the profile screen with one hook per part: credit, name, email and phone
 * fields, the unconfirmed email text and button, the picture, caller ID and DID. Each hook
 * receives the controller, whose getData gives the SCProfile being shown.
 */
package com.belmevia.sdk.pub.gui.profile.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;

public interface IProfileDecorator extends IDecorator<IProfileController> {
	void onDecorateCredit(IProfileController controller);
	void onDecorateEditFirstName(IProfileController controller);
	void onDecorateEditLastName(IProfileController controller);
	void onDecorateTextEmail(IProfileController controller);
	void onDecorateEditPhoneWork(IProfileController controller);
	void onDecorateEditPhoneMobile(IProfileController controller);
	void onDecorateEditPhoneHome(IProfileController controller);
	void onDecorateEditPhoneOther(IProfileController controller);
	void onDecorateTextEmailUnconfirmed(IProfileController controller);
	void onDecorateButtonEmailUnconfirmed(IProfileController controller);
	void onDecoratePicture(IProfileController controller);
	void onDecorateCallerId(IProfileController controller);
	void onDecorateDID(IProfileController controller);
}
