/*
 * Creates an SCSelectContactItemController for each contact row and hands every one the same key
 * pair given to the constructor. The result dispatcher is passed only to the base factory.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectContactItemControllerFactory extends SCBaseListItemControllerFactory<SCFriendData, ISelectContactItemController>
	implements ISelectContactItemControllerFactory {
	/**
	 * Shared by all rows this factory creates. SCSelectContactsController passes its own key pair
	 * here, so the rows and the list work on the same selection.
	 */
	private final StringPair _selectionKey;

	public SCSelectContactItemControllerFactory(SCActivityResultDispatcher resultDispatcher, StringPair selectionKey) {
		super(resultDispatcher);
		_selectionKey = selectionKey;
	}

	@Override
	public ISelectContactItemController onCreateController(View view, SCViewDescription vd, SCFriendData data) {
		return new SCSelectContactItemController(view, vd, data, _selectionKey);
	}
}
