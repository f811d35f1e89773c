/*
 * Creates a plain SCDialpadController for a content view and view description. It also hands out
 * the result dispatcher fixed at construction, which is null when DialpadFactory's default
 * constructor is used.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCDialpadControllerFactory implements IControllerFactory<IDialpadController> {
	private final SCActivityResultDispatcher _resultDispatcher;

	public SCDialpadControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		_resultDispatcher = resultDispatcher;
	}

	@Override
	public IDialpadController onCreateController(View contentView, SCViewDescription vd) {
		return new SCDialpadController(contentView, vd);
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
}
