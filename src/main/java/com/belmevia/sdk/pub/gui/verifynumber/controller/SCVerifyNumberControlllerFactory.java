/*
 * Creates a new SCVerifyNumberController on each call from only the content view and description.
 * The result dispatcher held here is returned from getResultDispatcher and is not passed to the
 * controller.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVerifyNumberControlllerFactory implements IControllerFactory<IVerifyNumberController> {
	/**
	 * Not checked for null; whatever the caller supplied is returned as is.
	 */
	private final SCActivityResultDispatcher _resultDispatcher;

	public SCVerifyNumberControlllerFactory(SCActivityResultDispatcher resultDispatcher) {
		_resultDispatcher = resultDispatcher;
	}

	@Override
	public IVerifyNumberController onCreateController(View contentView, SCViewDescription vd) {
		return new SCVerifyNumberController(contentView, vd);
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
}
