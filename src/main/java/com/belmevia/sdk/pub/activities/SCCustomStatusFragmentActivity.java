/*
 * Hosts the custom-status fragment and hands it the launching intent's whole extras bundle, so the
 * fragment reads its own settings.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCCustomStatusFragment;
import com.belmevia.sdk.pub.gui.customstatus.controller.ICustomStatusController;

public class SCCustomStatusFragmentActivity extends SCControlledFragmentActivity<ICustomStatusController> implements SCCustomStatusFragment.Callbacks {

	@Override
	protected Fragment onCreateFragment() {
		final Bundle data = getIntent().getExtras();
		// The bundle is null when the intent has no extras.
		return SCCustomStatusFragment.create(data);
	}
	
}
