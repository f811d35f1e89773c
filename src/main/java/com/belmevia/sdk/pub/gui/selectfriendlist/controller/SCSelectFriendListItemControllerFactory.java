/*
 * Creates one SCSelectFriendListItemController for each friend row; all of them share the key pair
 * given to the constructor. The result dispatcher reaches only the base factory.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectFriendListItemControllerFactory extends SCBaseListItemControllerFactory<SCFriendData, ISelectFriendListItemController>
	implements ISelectFriendListItemControllerFactory {
	/**
	 * Handed to every controller created; its first element names the selection set.
	 */
	private final StringPair _keys;

	public SCSelectFriendListItemControllerFactory(SCActivityResultDispatcher resultDispatcher, StringPair keys) {
		super(resultDispatcher);
		_keys = keys;
	}

	@Override
	public ISelectFriendListItemController onCreateController(View view, SCViewDescription vd, SCFriendData data) {
		return new SCSelectFriendListItemController(view, vd, data, _keys);
	}
}
