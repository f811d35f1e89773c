/*
 * Supplies the friend selection screen. Its view description comes from
 * C2CallSdk.vd().selectFriends(), and its controllers come either from a default
 * SCSelectFriendsControllerFactory or from a factory passed in.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectFriendsFactory extends SCBaseFactory<ISelectFriendsController> {

	public SCSelectFriendsFactory(SCActivityResultDispatcher resultDispatcher, IFilterProvider<SCFriendData, String> filterProvider, StringPair keys) {
		// Wraps the three arguments in the default controller factory.
		this(new SCSelectFriendsControllerFactory(resultDispatcher, filterProvider, keys));
	}

	/**
	 * Accepts any controller factory, so a custom ISelectFriendsController can be used with the
	 * same view description.
	 */
	public SCSelectFriendsFactory(IControllerFactory<ISelectFriendsController> factory) {
		super(factory);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().selectFriends();
	}

	@Override
	protected void onInitController(ISelectFriendsController controller) {
	}
}
