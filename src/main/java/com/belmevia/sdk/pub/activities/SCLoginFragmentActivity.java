/*
 * Hosts the login fragment, is marked with SCConnectionIndependent, and creates the fragment from
 * the intent's layout id.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.content.Intent;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.fragments.SCLoginFragment;
import com.belmevia.sdk.pub.gui.login.controller.ILoginController;

@SCConnectionIndependent
/**
 * <p/>
 * Activity-Implementation that wraps the {@link SCLoginFragment}.
 */
public class SCLoginFragmentActivity extends SCControlledFragmentActivity<ILoginController> implements SCLoginFragment.Callbacks {
    @Override
	protected Fragment onCreateFragment() {
		final Intent intent = getIntent();
		// getIntExtra works even when the intent has no extras, and it gives layout 0 in that
		// case.
		final int layout = intent.getIntExtra("com.belmevia.sdk.layout", 0);
        return SCLoginFragment.create(layout);
    }
}
