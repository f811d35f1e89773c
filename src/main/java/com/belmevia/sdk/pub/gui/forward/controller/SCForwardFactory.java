/*
 * Builds the call-forward screen: the base factory gets the controller factory, and this class
 * supplies the forwardCalls view description. It also pushes the SCCallForward given at
 * construction into each controller it initializes.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForwardFactory extends SCBaseFactory<IForwardController> {
	private final SCCallForward _data;

	public SCForwardFactory(SCCallForward data) {
		// Uses a controller factory with a null result dispatcher.
		this(new SCForwardControllerFactory(null), data);
	}

	public SCForwardFactory(IControllerFactory<IForwardController> factory, SCCallForward data) {
		super(factory);
		_data = data;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().forwardCalls();
	}

	@Override
	protected void onInitController(IForwardController controller) {
		controller.setData(_data);
	}
}
