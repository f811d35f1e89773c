/*
 * Hosts the contact-selection fragment. Creation requires a selection key in the intent extras and
 * passes that key, together with the layout id, to the fragment. The invite activity extends this
 * class.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCSelectContactsFragment;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.ISelectContactsController;

/**
 * <p/>
 * Activity Implementation wrapping {@link SCSelectContactsFragment} 
 */
public class SCSelectContactsFragmentActivity extends SCControlledFragmentActivity<ISelectContactsController> implements SCSelectContactsFragment.Callbacks {
	@Override
    protected Fragment onCreateFragment() {
        final String selKey = getIntent().getExtras().getString("com.belmevia.sdk.sel_key_friends");
		// A null key, whether missing or stored as null, stops creation with an
		// IllegalArgumentException rather than returning a fragment.
		if(selKey == null) {
			throw new IllegalArgumentException("you have to pass a 'selection key' to this fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		}
		else {
			return SCSelectContactsFragment.create(
					selKey,
					getIntent().getExtras().getInt("com.belmevia.sdk.layout")
			);
		}
    }
}
