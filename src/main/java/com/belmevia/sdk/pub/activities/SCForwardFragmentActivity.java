/*
 * Hosts the call-forward fragment. It builds the fragment from the layout id and a parcelled
 * call-forward object, both read from the launching intent's extras.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.fragments.SCForwardFragment;
import com.belmevia.sdk.pub.gui.forward.controller.IForwardController;

/**
 * <p/>
 * Activity-Implementation wrapping the {@link SCForwardFragment} 
 */
public class SCForwardFragmentActivity extends SCControlledFragmentActivity<IForwardController> implements SCForwardFragment.Callbacks {
	
	@Override
    protected Fragment onCreateFragment() {
		final int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		// The forward data is null when the extra is absent, and the fragment receives it as it
		// is.
		final SCCallForward data = getIntent().getExtras().getParcelable("com.belmevia.sdk.data_forward");
        return SCForwardFragment.create(layout, data);
    }
}
