package com.belmevia.sdk.pub.video;

import com.belmevia.sdk.pub.common.SCVideoCallRegion;

import java.util.ArrayList;
import java.util.Set;

/**
 * The screen that shows a video call; its video slave reports stream, slot and quality changes to
 * it.
 */
public interface IVideoMaster {
	void onStartVideo();

	void onConnectionQuality(int quality);

	void onVideoStreamAdded(long ssrc, Set<Long> videoStreams);

	void onVideoStreamsRemoved(Set<Long> removed, Set<Long> videoStreams);

	void onUpdateVideoSlots(ArrayList<SCVideoCallRegion> regions);

	void onVideoPreStop();

	void onVideoStopped();

	IVideoSlave getVideoSlave();

	void setVideoSlave(IVideoSlave videoSlave);
}
