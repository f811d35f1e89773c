/*
 * Contract for the address-book selection screen. It is a list controller over SCFriendData rows
 * loaded by SCSelectContactsLoaderHandler, and its submit action commits the picked entries.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListController;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.loader.SCSelectContactsLoaderHandler;

public interface ISelectContactsController extends IListController<SCFriendData, ISelectContactsViewHolder,
	ISelectContactItemControllerFactory, SCSelectContactsLoaderHandler> {
	void onButtonSubmitClicked(View v);
	void commitSelection();
}
