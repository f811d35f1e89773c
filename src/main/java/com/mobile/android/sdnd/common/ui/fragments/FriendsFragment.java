/*
 * Builds the SDK friends list controller with a custom item factory. The item controllers it
 * creates send main-view taps to onFriendClicked. That method is empty here, so a subclass decides
 * what a tap does.
 */
package com.mobile.android.sdnd.common.ui.fragments;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.SCFriendsFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.gui.friends.controller.SCFriendsController;

/**
 * Friends list whose item clicks go to onFriendClicked.
 */
public class FriendsFragment extends SCFriendsFragment {

	@Override
	protected IFriendsController onCreateController(View view, SCViewDescription vd) {
		// Overriding onCreateController means every row controller is created here rather than by
		// the base factory's own method.
		return new SCFriendsController(view, vd, C2CallSdk.instance().getVD().friendListItem(), new SCFriendListItemControllerFactory(null, null) {
			@Override
			public IFriendListItemController onCreateController(View v, SCViewDescription itemVd, SCFriendData data) {
				IFriendListItemController result = new SCFriendListItemController(v, itemVd, data) {
					@Override
					public void onMainViewClick(View mv) {
						// Here this is the row controller, so the handler gets the tapped row's
						// controller, its view and its friend data.
						onFriendClicked(this, mv, getData());
					}
				};
				// Each row controller gets the fragment's request listener before it is handed to
				// the list.
				result.setRequestListener(getRequestListener());
				return result;
			}
		}, null);
	}

	/**
	 * A friend of the list was tapped.
	 */
	protected void onFriendClicked(IFriendListItemController controller, View v, SCFriendData data) {
	}
}
