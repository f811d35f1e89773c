/*
 * Creates SCSelectFriendsController instances from the filter provider and key pair it holds. The
 * result dispatcher is not given to the controller; it is only returned from getResultDispatcher.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectFriendsControllerFactory implements IControllerFactory<ISelectFriendsController> {
	private final SCActivityResultDispatcher _resultDispatcher;
	private final IFilterProvider<SCFriendData, String> _filterProvider;
	/**
	 * Shared by every controller this factory creates, so they all work on the same selection
	 * keys.
	 */
	private final StringPair _keys;

	public SCSelectFriendsControllerFactory(SCActivityResultDispatcher resultDispatcher, IFilterProvider<SCFriendData, String> filterProvider, StringPair keys) {
		_resultDispatcher = resultDispatcher;
		_filterProvider = filterProvider;
		_keys = keys;
	}

	@Override
	public ISelectFriendsController onCreateController(View contentView, SCViewDescription vd) {
		// Builds a new controller on every call.
		return new SCSelectFriendsController(contentView, vd, _filterProvider, _keys);
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
}
