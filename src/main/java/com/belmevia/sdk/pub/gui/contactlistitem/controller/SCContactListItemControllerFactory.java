/*
 * Creates one SCContactListItemController per row from the row's view, its view description and
 * its friend data.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCContactListItemControllerFactory extends SCBaseListItemControllerFactory<SCFriendData, IContactListItemController> implements IContactListItemControllerFactory {

	/**
	 * The base class keeps the dispatcher and hands it out through getResultDispatcher; no request
	 * listener is set here.
	 */
	public SCContactListItemControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IContactListItemController onCreateController(View view, SCViewDescription vd, SCFriendData data) {
		return new SCContactListItemController(view, vd, data);
	}

}
