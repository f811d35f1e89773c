/*
 * Controller of a contact selection screen that also submits the chosen friends as an array.
 */
package com.belmevia.sdk.pub.gui.contactinvite.controller;

import com.belmevia.sdk.pub.gui.selectcontacts.controller.ISelectContactsController;

public interface IContactInviteController extends ISelectContactsController {
	void onSubmit(String[] friends);
}
