/*
 * Factory for the dial pad screen. It takes its view description from C2CallSdk.vd().dialpad(),
 * creates IDialpadController instances through the given controller factory, and does no extra
 * controller setup.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class DialpadFactory extends SCBaseFactory<IDialpadController> {

	public DialpadFactory() {
		// Uses no result dispatcher by default.
		this(new SCDialpadControllerFactory(null));
	}

	public DialpadFactory(IControllerFactory<IDialpadController> factory) {
		super(factory);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().dialpad();
	}

	@Override
	protected void onInitController(IDialpadController controller) {
	}
}
