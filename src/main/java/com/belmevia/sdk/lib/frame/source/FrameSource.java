package com.belmevia.sdk.lib.frame.source;

import com.belmevia.sdk.pub.video.FrameData;

/**
 * Interface that provides access to a sequence of frame data
 *
 */
public interface FrameSource {

	/**
	 * Returns the timestamp given at instantiation time, or -1 if the source has none.
	 */
	long getTimestamp();


	/**
	 * Returns the frame data for this source; both implementations here ignore offset and may
	 * return null.
	 */
	FrameData getFrame(long offset);
}
