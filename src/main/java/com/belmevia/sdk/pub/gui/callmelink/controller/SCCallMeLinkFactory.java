/*
 * Builds call-me-link controllers through the base factory and hands them the link afterwards in
 * onInitController. The anonymous controller factory is created inside the super call, where the
 * _data field cannot yet be read.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Opens the call-me link screen for the given link in a popup.
 */
public class SCCallMeLinkFactory extends SCBaseFactory<ICallMeLinkController> {

	private final SCCallMeLink _data;

	public SCCallMeLinkFactory(SCCallMeLink data) {
		super(new IControllerFactory<ICallMeLinkController>() {
			@Override
			public ICallMeLinkController onCreateController(View contentView, SCViewDescription vd) {
				// The controller starts without a link; it gets one only through setData in
				// onInitController.
				return new SCCallMeLinkController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// Returns null, so no result dispatcher is offered.
				return null;
			}
		});
		_data = data;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().callMeLink();
	}

	@Override
	protected void onInitController(ICallMeLinkController controller) {
		// Hands over the link stored by the constructor; a null link is passed on unchanged.
		controller.setData(_data);
	}

}
