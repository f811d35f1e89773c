/*
 * Builds call-bar controllers bound to a single user id through the base factory. The factory
 * receives an anonymous controller factory that captures the constructor's id parameter.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Opens the call bar for the given user id in a popup.
 */
public class SCCallbarFactory extends SCBaseFactory<ICallbarController> {

	public SCCallbarFactory(final String userid) {
		super(new IControllerFactory<ICallbarController>() {
			@Override
			public ICallbarController onCreateController(View contentView, SCViewDescription vd) {
				return new SCCallbarController(contentView, vd, userid);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// Returns null, so this factory offers no result dispatcher for the call bar.
				return null;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().callbar();
	}

	/**
	 * Nothing to initialise here, because the user id already reached the controller through its
	 * constructor.
	 */
	@Override
	protected void onInitController(ICallbarController controller) {
	}

}
