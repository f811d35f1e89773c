/*
 * Serves frames from an SCVideoFrameDispatcher for one timestamp fixed at construction;
 * getTimestamp reports that value and each getFrame call asks the dispatcher for the frame at it.
 */
package com.belmevia.sdk.lib.frame.source;

import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoFrameDispatcher;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.video.FrameData;

/**
 * FrameSource implementation that returns FrameData objects from a
 * SCVideoFrameDispatcher instantly
 *
 */
public class DispatcherFrameSource implements FrameSource{


	//---------------------------------------
	//	Member
	//---------------------------------------

	private long timestamp;
	private SCVideoFrameDispatcher dispatcher;


	//---------------------------------------
	//	Public
	//---------------------------------------


	public DispatcherFrameSource(SCVideoFrameDispatcher dispatcher, long timestamp) {
		Validate.notNull(dispatcher, "Dispatcher must not be null!");

		this.timestamp = timestamp;
		this.dispatcher = dispatcher;
	}


	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public FrameData getFrame(long offset) {
		// The offset argument plays no part; the same timestamp is passed on every call, so
		// repeated calls ask the dispatcher for the same frame.
		return this.dispatcher.getFrame(this.timestamp);
	}
}
