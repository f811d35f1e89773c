/*
 * Copies the registration data held by a register controller into its e-mail, first name, last
 * name and country views. Each field goes through setTextIfSet on its own.
 */
package com.belmevia.sdk.pub.gui.register.decorator;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterController;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterViewHolder;

/**
 * Fills the register form from the controller's registration data; empty values leave the
 * fields as they are.
 */
public class SCRegisterDecorator extends SCBaseDecorator<IRegisterController> implements IRegisterDecorator {

	@Override
	public void decorate(IRegisterController controller) {
		// A missing controller, view holder or data ends the call before any view is touched, so
		// calling this before data is set does nothing.
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null) {
			return;
		}
		IRegisterViewHolder vh = controller.getViewHolder();
		SCRegistrationData data = controller.getData();
		setTextIfSet(vh.getItemEditEmail(), data.getEmail());
		setTextIfSet(vh.getItemEditFirstname(), data.getFirstName());
		setTextIfSet(vh.getItemEditLastname(), data.getLastName());
		setTextIfSet(vh.getItemChooseCountry(), data.getCountry());
	}

	/**
	 * Each value is checked separately: an e-mail with empty names still sets the e-mail field.
	 * The write itself goes through the inherited setText.
	 */
	private static void setTextIfSet(android.widget.TextView view, String text) {
		if(!StringExtra2.isEmpty(text)) {
			setText(view, text);
		}
	}
}
