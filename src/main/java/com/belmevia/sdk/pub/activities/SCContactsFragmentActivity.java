/*
 * Hosts the contacts-list fragment in a controlled fragment activity and creates it from the
 * layout id read from the intent extras alone.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCContactsFragment;
import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;

/**
 * 
 * Activity class wrapping {@link SCContactsFragment}
 *
 */
public class SCContactsFragmentActivity extends SCControlledFragmentActivity<IContactsController> implements SCContactsFragment.Callbacks {
	
	@Override
	protected Fragment onCreateFragment() {
		// The intent must carry extras, and a missing layout key passes 0 to the fragment.
		return SCContactsFragment.create(
			getIntent().getExtras().getInt("com.belmevia.sdk.layout"));
	}
}
