/*
 * Builds offer list controllers through SCBaseFactory. Its anonymous IControllerFactory creates an
 * SCOfferwallController wired with the sc_offerwall_listitem row layout and the row description
 * from C2CallSdk.vd(). The factory also supplies the screen's own view description from the same
 * source.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.SCOfferwallItemControllerFactory;

public class SCOfferwallFactory extends SCBaseFactory<IOfferwallController> {

	public SCOfferwallFactory() {
		super(new IControllerFactory<IOfferwallController>() {
			@Override
			public IOfferwallController onCreateController(View contentView, SCViewDescription vd) {
				// Each controller gets a new SCOfferwallItemControllerFactory built with null for
				// both the result dispatcher and the request listener.
				return new SCOfferwallController(contentView, vd, R.layout.sc_offerwall_listitem, C2CallSdk.vd().offerwallListItem(),
						new SCOfferwallItemControllerFactory(null, null));
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// No result dispatcher is given for this screen.
				return null;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().offerwall();
	}

	/**
	 * Nothing to set up after creation; the controller is used as constructed.
	 */
	@Override
	protected void onInitController(IOfferwallController controller) {
	}
}
