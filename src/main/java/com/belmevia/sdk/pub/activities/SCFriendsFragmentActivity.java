/*
 * Hosts the friends-list fragment and serves as the context for loader handlers. It creates the
 * fragment from the intent's layout id. It implements the fragment's callbacks as empty methods,
 * so showing a board, a contact detail or a group detail, and registering fragment communication,
 * do nothing here.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.content.Context;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.fragments.SCFriendsFragment;
import com.belmevia.sdk.pub.fragments.communication.IFriendsFragmentCommunictation;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;

/**
 * 
 * Activity class wrapping  {@link SCFriendsFragment}
 *
 */
public class SCFriendsFragmentActivity extends SCControlledFragmentActivity<IFriendsController> implements SCFriendsFragment.Callbacks, ILoaderHandlerContext {
	
    @Override
    public Context getLoaderContext() {
        return this;
    }

    @Override
	protected Fragment onCreateFragment() {
		return SCFriendsFragment.create(getIntent().getExtras().getInt("com.belmevia.sdk.layout"));
	}

	/**
	 * This callback is left empty, and as a public method it can be overridden in a subclass to
	 * react to the fragment's requests.
	 */
	@Override
	public void onShowBoard(String userId) {
		
	}

	@Override
	public void onShowContactDetail(String userId, int userType) {
		
	}

	@Override
	public void onShowGroupDetail(SCFriendGroup group) {
		
	}

	@Override
	public void onRegisterFriendsCommunictation(
			IFriendsFragmentCommunictation friendsCom) {
		
	}
}
