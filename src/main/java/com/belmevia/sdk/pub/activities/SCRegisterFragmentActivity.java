/*
 * Hosts the registration fragment, is marked with SCConnectionIndependent, and creates the
 * fragment from the intent's layout id and parcelled registration data.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.content.Intent;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.fragments.SCRegisterFragment;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterController;

@SCConnectionIndependent
/**
 * Registration Fragment Activity.
 */
public class SCRegisterFragmentActivity extends SCControlledFragmentActivity<IRegisterController> implements SCRegisterFragment.Callbacks {

    @Override
	protected Fragment onCreateFragment() {
		final Intent intent = getIntent();
        final int layout = intent.getIntExtra("com.belmevia.sdk.layout", 0);
		// Both reads work without an extras bundle, in which case the layout becomes 0 and the
		// registration data null. The fragment receives these values as they are.
		final SCRegistrationData registrationData = intent.<SCRegistrationData>getParcelableExtra("com.belmevia.sdk.data_registration");
		return SCRegisterFragment.create(registrationData, layout);
    }
}
