package com.belmevia.sdk.pub.video;

import java.util.Set;

/**
 * The screen that shows a video call; the video slave reports stream and quality changes to it.
 */
public interface IVideoMaster {
	void onConnectionQuality(int quality);

	void onVideoStreamAdded(long ssrc, Set<Long> videoStreams);

	void onVideoStreamsRemoved(Set<Long> removed, Set<Long> videoStreams);

	void onVideoPreStop();

	void onVideoStopped();
}
