/*
 * Builds profile controllers. Its anonymous IControllerFactory creates an SCProfileController with
 * no extra arguments and gives no result dispatcher, and the view description comes from
 * C2CallSdk.vd().profile().
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCProfileFactory extends SCBaseFactory<IProfileController> {

	public SCProfileFactory() {
		super(new IControllerFactory<IProfileController>() {
			@Override
			public IProfileController onCreateController(View contentView, SCViewDescription vd) {
				return new SCProfileController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// Null, so this factory supplies no result dispatcher for the screen.
				return null;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().profile();
	}

	/**
	 * Nothing to set up after creation.
	 */
	@Override
	protected void onInitController(IProfileController controller) {
	}
}
