/*
 * Builds the friends screen from an inline controller factory. That factory creates an
 * SCFriendsController with the friendListItem view description, a row factory sharing the same
 * result dispatcher, and the given request listener. The friends view description comes from
 * C2CallSdk.vd().
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemControllerFactory;

public class SCFriendsFactory extends SCBaseFactory<IFriendsController> {

	public SCFriendsFactory(final SCActivityResultDispatcher resultDispatcher, final IControllerRequestListener requestListener) {
		super(new IControllerFactory<IFriendsController>() {
			@Override
			public IFriendsController onCreateController(View contentView, SCViewDescription vd) {
				// A new row controller factory is made for each friends controller created.
				return new SCFriendsController(contentView, vd, C2CallSdk.vd().friendListItem(),
						new SCFriendListItemControllerFactory(resultDispatcher), requestListener);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				return resultDispatcher;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().friends();
	}

	@Override
	protected void onInitController(IFriendsController controller) {
	}
}
