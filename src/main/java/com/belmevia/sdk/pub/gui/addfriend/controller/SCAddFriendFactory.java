/*
 * The anonymous IControllerFactory builds an SCAddFriendController on the content view, using the
 * description from C2CallSdk.vd().addFriend(). No result dispatcher and no extra initialisation
 * are needed.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAddFriendFactory extends SCBaseFactory<IAddFriendController> {

	public SCAddFriendFactory() {
		super(new IControllerFactory<IAddFriendController>() {
			@Override
			public IAddFriendController onCreateController(View contentView, SCViewDescription vd) {
				return new SCAddFriendController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// Supplies no dispatcher, since this controller handles no activity results.
				return null;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().addFriend();
	}

	/**
	 * Nothing to set up; the controller takes no further values.
	 */
	@Override
	protected void onInitController(IAddFriendController controller) {
	}
}
