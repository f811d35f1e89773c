/*
 * Builds the SDK profile screen with an app-side decorator. create packs the layout resource into
 * the fragment's arguments under the SDK layout key. onCreateController, the base class's
 * controller hook, builds a ProfileController on the inflated root and attaches a ProfileDecorator
 * before returning it.
 */
package com.mobile.android.sdnd.common.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.pub.fragments.SCProfileFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;
import com.mobile.android.sdnd.common.ui.data.profile.ProfileController;
import com.mobile.android.sdnd.common.ui.data.profile.ProfileDecorator;

/**
 * The SDK profile screen with the app's country field.
 */
public class ProfileFragment extends SCProfileFragment {

	public static SCProfileFragment create(int layout) {
		Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		ProfileFragment f = new ProfileFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected IProfileController onCreateController(View root, SCViewDescription vd) {
		ProfileController controller = new ProfileController(root, vd);
		controller.setDecorator(new ProfileDecorator());
		return controller;
	}
}
