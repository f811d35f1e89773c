/*
 * Builds the SDK register fragment, copying the caller's extras into its arguments.
 */
package com.mobile.android.sdnd.common.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.fragments.SCRegisterFragment;

/**
 * The SDK register screen, built from the extras of the starting intent.
 */
public class RegisterFragment extends SCRegisterFragment {

	public static Fragment create(Bundle extras) {
		Bundle args = new Bundle();
		if (extras != null)
			args.putAll(extras);
		// Registration data the caller supplies is kept. An empty SCRegistrationData is added only
		// when it is absent, so the key always has a value.
		if (!args.containsKey("com.belmevia.sdk.data_registration"))
			args.putParcelable("com.belmevia.sdk.data_registration", new SCRegistrationData());
		RegisterFragment f = new RegisterFragment();
		f.setArguments(args);
		return f;
	}
}
