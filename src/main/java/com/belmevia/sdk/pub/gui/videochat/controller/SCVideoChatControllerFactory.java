/*
 * Creates the video chat controller for a content view and view description, always with the
 * default video chat layout factory. It hands out the activity result dispatcher it was built
 * with.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.SCVideoChatLayoutFactory;

public class SCVideoChatControllerFactory implements IControllerFactory<IVideoChatController> {
	private final SCActivityResultDispatcher _resultDispatcher;

	public SCVideoChatControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		_resultDispatcher = resultDispatcher;
	}

	@Override
	public IVideoChatController onCreateController(View contentView, SCViewDescription vd) {
		// Each call builds a new controller; callers of this factory cannot choose another layout
		// factory.
		return new SCVideoChatController(contentView, vd, SCVideoChatLayoutFactory.getDefault());
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
}
