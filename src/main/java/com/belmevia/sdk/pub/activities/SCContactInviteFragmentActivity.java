/*
 * Shows the contact-invite fragment. It reuses the select-contacts activity as its base but
 * overrides fragment creation to read a different selection-key extra.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.fragments.SCContactInviteFragment;

/**
 * 
 * FragmentActivity for {@link SCContactInviteFragment} 
 *
 */
public class SCContactInviteFragmentActivity extends SCSelectContactsFragmentActivity {
	@Override
	protected Fragment onCreateFragment() {
		final String selKey = getIntent().getExtras().getString("com.belmevia.sdk.sel_key_contacts");
		// Without the selection key the activity refuses to build any fragment.
		if(selKey == null) {
			throw new IllegalArgumentException("you have to pass a 'selection key' to this fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		}
		else {
			return SCContactInviteFragment.create(
					selKey,
					getIntent().getExtras().getInt("com.belmevia.sdk.layout")
					);
		}		
	}
}
