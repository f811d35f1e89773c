/*
 * Contract for the component that sets video quality for calls. It covers default and preferred
 * resolution indexes per call type, a resolution list set up through initVideoQuality and reported
 * by isInitialized, call status handling, and per-context device limits for resolution, frame rate
 * and coding threads.
 */
package com.belmevia.sdk.pub.video;

import android.content.Context;

import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;

/**
 * Chooses and adapts the video quality of calls.
 */
public interface IVideoQualityHandler {
	int getDefaultResolutionIdx(Context context, boolean groupCall);

	int getPreferredResolution(Context context, boolean groupCall);

	SCResolutionList getInitializedResolutions();

	boolean isInitialized();

	void reset(Context context);

	void initVideoQuality(SCResolutionList resList, int idx);

	/**
	 * Receives each call status together with the video master it belongs to, so quality can be
	 * adapted from the reported state.
	 */
	void handleVideoStatus(Context context, IVideoMaster video, SCVideoCallStatus status);

	void forceDisabled(boolean flag);

	void activate(boolean start);

	void setTargetFramerate(int framerate, boolean send);

	void setMaxQuantizer(int maxQuantizer, boolean send);

	void setTargetBitrate(int kbit, boolean send);

	void setResolutionIdx(int idx, boolean send);

	SCResolution getMaxRemoteResolution(Context context);

	SCResolution getMaxLocalResolution(Context context);

	int getMaxFrameRate(Context context);

	int getVideoDecodingThreads(Context context);

	int getVideoEncodingThreads(Context context);
}
