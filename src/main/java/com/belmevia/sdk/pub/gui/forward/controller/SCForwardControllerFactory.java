/*
 * Creates an SCForwardController for a content view and view description. It also returns the
 * result dispatcher passed at construction, which is null when SCForwardFactory's one-argument
 * constructor builds it.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForwardControllerFactory implements IControllerFactory<IForwardController> {
	/**
	 * Not used when creating the controller; only getResultDispatcher returns it.
	 */
	private final SCActivityResultDispatcher _resultDispatcher;

	public SCForwardControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		_resultDispatcher = resultDispatcher;
	}

	@Override
	public IForwardController onCreateController(View contentView, SCViewDescription vd) {
		return new SCForwardController(contentView, vd);
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
}
