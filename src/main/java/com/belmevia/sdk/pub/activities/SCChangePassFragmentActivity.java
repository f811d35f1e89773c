/*
 * Hosts the change-password fragment in a controlled fragment activity, creating the fragment from
 * the layout id passed in the launching intent's extras.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCChangePassFragment;
import com.belmevia.sdk.pub.gui.changepassword.controller.IChangePassController;

public class SCChangePassFragmentActivity extends SCControlledFragmentActivity<IChangePassController> implements SCChangePassFragment.Callbacks {
	
	
	@Override
	protected Fragment onCreateFragment() {
		final Bundle data = getIntent().getExtras();
		// The intent must carry extras, and an absent layout key reads as 0.
		return SCChangePassFragment.create(data.getInt("com.belmevia.sdk.layout"));
	}

}
