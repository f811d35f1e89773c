/*
 * Hosts the friend-selection fragment inside the controlled fragment activity, and requires a
 * selection key in the launching intent's extras before it builds the fragment.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCSelectFriendsFragment;
import com.belmevia.sdk.pub.gui.selectfriends.controller.ISelectFriendsController;

public class SCSelectFriendsFragmentActivity extends SCControlledFragmentActivity<ISelectFriendsController> implements SCSelectFriendsFragment.Callbacks{
	@Override
	protected Fragment onCreateFragment() {
		// The extras bundle must be present. If the selection key string is absent, the method
		// throws here, so the fragment is never created without one.
		if(getIntent().getExtras().getString("com.belmevia.sdk.sel_key_friends") == null)
		{
			throw new IllegalArgumentException("you have to pass a 'selection key' to this fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		}
		// The whole extras bundle is handed to the fragment, so the fragment also receives any
		// other extras the caller set.
		return SCSelectFriendsFragment.create(getIntent().getExtras());
	}
}
