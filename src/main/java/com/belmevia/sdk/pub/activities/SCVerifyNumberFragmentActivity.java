/*
 * Hosts the phone-number verification fragment and builds it from a layout resource id taken from
 * the launching intent's extras.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCVerifyNumberFragment;
import com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController;

public class SCVerifyNumberFragmentActivity extends SCControlledFragmentActivity<IVerifyNumberController> implements SCVerifyNumberFragment.Callbacks{

	public SCVerifyNumberFragmentActivity(){
	}

	@Override
	protected Fragment onCreateFragment() {
		// Bundle.getInt yields 0 when the key is missing, and that 0 is passed on to the fragment
		// unchanged.
		int layoutResId = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		return SCVerifyNumberFragment.create(layoutResId);
	}
	
}
