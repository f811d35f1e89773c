/*
 * Builds the incoming call screen: an inline factory creates SCIncomingCallController with no
 * result dispatcher. The view description is incomingCall from C2CallSdk.vd(), and no data is
 * pushed into the controller.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class IncomingCallFactory extends SCBaseFactory<IIncomingCallController> {

	public IncomingCallFactory() {
		super(new IControllerFactory<IIncomingCallController>() {
			@Override
			public IIncomingCallController onCreateController(View contentView, SCViewDescription vd) {
				return new SCIncomingCallController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// The screen is built without an activity result dispatcher.
				return null;
			}
		});
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().incomingCall();
	}

	@Override
	protected void onInitController(IIncomingCallController controller) {
	}
}
