/*
 * Builds number picker controllers. The anonymous IControllerFactory captures the result
 * dispatcher and request listener given to the constructor, creates an SCPickNumberController with
 * that listener, and returns the dispatcher when asked.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class PickNumberFactory extends SCBaseFactory<IPickNumberController> {

	/**
	 * Both parameters are final so that the anonymous factory can capture them.
	 */
	public PickNumberFactory(final SCActivityResultDispatcher resultDispatcher, final IControllerRequestListener listener) {
		super(new IControllerFactory<IPickNumberController>() {
			@Override
			public IPickNumberController onCreateController(View contentView, SCViewDescription vd) {
				return new SCPickNumberController(contentView, vd, listener);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				return resultDispatcher;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		// The screen's view mapping comes from C2CallSdk.vd().pickNumber().
		return C2CallSdk.vd().pickNumber();
	}

	/**
	 * Nothing to set up after creation.
	 */
	@Override
	protected void onInitController(IPickNumberController controller) {
	}
}
