/*
 * Factory for the forgot-password screen. An anonymous IControllerFactory builds an
 * SCForgotPassController for each content view and returns the dispatcher given to the
 * constructor. The view description comes from C2CallSdk.vd().forgotPass(), and no extra
 * controller setup follows creation.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForgotPassFactory extends SCBaseFactory<IForgotPassController> {

	/**
	 * resultDispatcher is final because the anonymous factory captures it.
	 */
	public SCForgotPassFactory(final SCActivityResultDispatcher resultDispatcher) {
		super(new IControllerFactory<IForgotPassController>() {
			@Override
			public IForgotPassController onCreateController(View contentView, SCViewDescription vd) {
				return new SCForgotPassController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				return resultDispatcher;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().forgotPass();
	}

	@Override
	protected void onInitController(IForgotPassController controller) {
	}
}
