/*
 * Creates an SCOfferwallItemController for each offer row. The result dispatcher and request
 * listener given at construction are passed to the base factory.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import android.view.View;

import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCOfferwallItemControllerFactory extends SCBaseListItemControllerFactory<Offer, IOfferwallItemController>
	implements IOfferwallItemControllerFactory {

	public SCOfferwallItemControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		super(resultDispatcher, requestListener);
	}

	@Override
	public IOfferwallItemController onCreateController(View view, SCViewDescription vd, Offer data) {
		IOfferwallItemController result = new SCOfferwallItemController(view, vd, data);
		// Every row controller gets the factory's request listener, so requests from all rows
		// reach the same listener; SCOfferwallFactory builds this factory with a null listener.
		result.setRequestListener(getRequestListener());
		return result;
	}
}
