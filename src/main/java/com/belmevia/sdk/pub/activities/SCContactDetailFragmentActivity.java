/*
 * Opens a contact's detail screen. The activity reads the user ids, the user type and the layout
 * from the launching intent, creates the detail fragment from them, and then adds any serialized
 * contact object to that fragment's arguments.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCContactDetailFragment;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;

/**
 * 
 * FragmentActivity wrapping {@link SCContactDetailFragment} 
 *
 */
public class SCContactDetailFragmentActivity extends SCControlledFragmentActivity<IContactDetailController> {
	@Override
	protected Fragment onCreateFragment() {
		final int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		final String userids = getIntent().getStringExtra("com.belmevia.sdk.userids");
		// The user type defaults to 0 when the intent leaves it out, and the user-id string may be
		// null.
		final int userType = getIntent().getIntExtra("com.belmevia.sdk.user_type", 0);
		final Fragment fragment = SCContactDetailFragment.create(userids, userType, layout);
		// an external contact (SCFriendManager.TYPE_EXTERNAL) comes whole, which the fragment reads from its arguments
		fragment.getArguments().putSerializable("com.belmevia.sdk.contact", getIntent().getSerializableExtra("com.belmevia.sdk.contact"));
		return fragment;
	}
	
}
