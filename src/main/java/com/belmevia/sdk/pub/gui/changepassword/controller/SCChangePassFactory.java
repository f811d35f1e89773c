/*
 * Builds change-password controllers through the base factory. The controllers need nothing beyond
 * the content view and view description, so the factory carries no state.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Opens the change-password screen in a popup.
 */
public class SCChangePassFactory extends SCBaseFactory<IChangePassController> {

	public SCChangePassFactory() {
		super(new IControllerFactory<IChangePassController>() {
			@Override
			public IChangePassController onCreateController(View contentView, SCViewDescription vd) {
				return new SCChangePassController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// Returns null, so no result dispatcher is offered.
				return null;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().changePass();
	}

	/**
	 * Nothing to initialise, because the controller gets no data from this factory.
	 */
	@Override
	protected void onInitController(IChangePassController controller) {
	}

}
