/*
 * Controllers come from an anonymous factory that knows only the view and description. The slave
 * given to the constructor is kept in a field and reaches each controller through
 * onInitController.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.IVideoSlave;

/**
 * Builds video call controllers and hands each one the video slave given to the constructor.
 */
public class SCVideoCallFactory extends SCBaseFactory<IVideoCallController> {
	/**
	 * Stored as given, without a null check, and handed to every controller this factory
	 * initializes.
	 */
	private final IVideoSlave _videoSlave;

	public SCVideoCallFactory(IVideoSlave slave) {
		super(new IControllerFactory<IVideoCallController>() {
			@Override
			public IVideoCallController onCreateController(View contentView, SCViewDescription vd) {
				return new SCVideoCallController(contentView, vd);
			}

			@Override
			public SCActivityResultDispatcher getResultDispatcher() {
				// No result dispatcher is offered for video call screens.
				return null;
			}
		});
		// Set after super returns; the anonymous factory above never reads it.
		_videoSlave = slave;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().videoCall();
	}

	@Override
	protected void onInitController(IVideoCallController controller) {
		// Every controller gets the same slave instance.
		controller.setVideoSlave(_videoSlave);
	}
}
