/*
 * Hosts the forgot-password fragment in a controlled fragment activity and passes it the layout id
 * from the intent extras.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCForgotPassFragment;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.IForgotPassController;

public class SCForgotPassFragmentActivity extends SCControlledFragmentActivity<IForgotPassController> implements SCForgotPassFragment.Callbacks {
	
	@Override
	protected Fragment onCreateFragment() {
		// The intent must carry extras, and an absent layout key gives 0.
		final int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		return SCForgotPassFragment.create(layout);
	}

}
