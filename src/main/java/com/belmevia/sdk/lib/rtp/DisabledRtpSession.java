/*
 * An RTPSession that passes server and port to its parent but throws IllegalStateException
 * whenever a video handler is requested.
 */
package com.belmevia.sdk.lib.rtp;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.lib.video.VideoHandler;

import java.io.IOException;

public class DisabledRtpSession extends RTPSession {

	public DisabledRtpSession(String strServer, int port) throws IOException {
		super(strServer, port);
	}

	@Override
	protected VideoHandler createVideoHandler() {
		throw new IllegalStateException("This class should not be used anymore!");
	}

	

	
	

}
