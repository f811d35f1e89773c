package com.belmevia.sdk.pub.activities;

import android.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCDialpadFragment;
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadController;

/**
 * <p/>
 * Activity-Implementation that wraps the {@link SCDialpadFragment}.
 */
public class SCDialpadFragmentActivity extends SCControlledFragmentActivity<IDialpadController> {
	@Override
	protected Fragment onCreateFragment() {
		final int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		// This extra key has no com.belmevia.sdk prefix; the number is null when absent, and the
		// layout read throws without extras.
		final String number = getIntent().getStringExtra("fc_extra_data_number");
		return SCDialpadFragment.create(number, layout);
	}
}
