/*
 * Creates SCShareLocationV2Controller instances, each given the request listener held here. The
 * result dispatcher is only returned from getResultDispatcher and never given to a controller.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCShareLocationControllerFactory implements IControllerFactory<IShareLocationController> {
	private final SCActivityResultDispatcher _resultDispatcher;
	/**
	 * Passed as is to every controller; it is not checked for null here.
	 */
	private final IControllerRequestListener _listener;

	public SCShareLocationControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener listener) {
		_resultDispatcher = resultDispatcher;
		_listener = listener;
	}

	@Override
	public IShareLocationController onCreateController(View contentView, SCViewDescription vd) {
		// Builds a new controller on every call.
		return new SCShareLocationV2Controller(contentView, vd, _listener);
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
}
