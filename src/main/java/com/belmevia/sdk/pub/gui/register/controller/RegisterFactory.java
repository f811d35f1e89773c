/*
 * Builds registration controllers and hands each one the SCRegistrationData given to this factory.
 * Its anonymous IControllerFactory creates an SCRegisterController with no result dispatcher, and
 * the view description comes from C2CallSdk.vd().register().
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class RegisterFactory extends SCBaseFactory<IRegisterController> {
	/**
	 * Set once in the constructor and read only in onInitController.
	 */
	private final SCRegistrationData _data;

	public RegisterFactory(SCRegistrationData data) {
		super(new IControllerFactory<IRegisterController>() {
			@Override
			public IRegisterController onCreateController(View contentView, SCViewDescription vd) {
				return new SCRegisterController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				return null;
			}
		});
		_data = data;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().register();
	}

	@Override
	protected void onInitController(IRegisterController controller) {
		// Every controller this factory initializes receives this same data reference.
		controller.setData(_data);
	}
}
