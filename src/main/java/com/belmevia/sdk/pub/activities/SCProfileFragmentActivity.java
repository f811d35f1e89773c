/*
 * Hosts the profile fragment in a controlled fragment activity and creates it from the layout id
 * in the launching intent's extras.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCProfileFragment;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;

/**
 * Activity Implementation wrapping {@link SCProfileFragment}
 */
public class SCProfileFragmentActivity extends SCControlledFragmentActivity<IProfileController> implements SCProfileFragment.Callbacks {
	
	@Override
	protected Fragment onCreateFragment() {
		final Bundle data = getIntent().getExtras();
		// Extras must be present, and a missing layout key reads as 0.
		final int layout = data.getInt("com.belmevia.sdk.layout");
		return SCProfileFragment.create(layout);
	}
}
