/*
 * Declares the video side of a call: capturing and encoding outgoing frames (start, poll with
 * isCaptureFrameAvailable, fetch with getCaptureVideoFrame, stop), showing the remote or group
 * picture, decoding into caller buffers, and taking in received RTP video and status packets.
 * hangUp and dispose end the session, and getVideoStatus and getFrameInfo report its state.
 */
package com.belmevia.lib.video;

import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.xml.VStat;
import com.telnevex.rtpv2.RTPPacket;

/**
 * Video side of an RTP session: captures and encodes frames to send, takes received video
 * and status packets, and shows the decoded frames.
 */
public interface VideoHandler {

	public boolean isInitialized();

	public boolean isActive();

	public void setDelegate(VideoHandlerDelegate delegate);

	public boolean isCaptureFrameAvailable();

	public VideoFrame getCaptureVideoFrame();

	public void startVideoCapture();

	public boolean hasCaptureStarted();

	public void stopVideoCapture();

	public void showVideoFrame();

	public void showGroupVideoFrame();

	public void hideVideoFrame();

	public int getFrameWidth();

	public int getFrameHeight();

	public int getFrameRate();

	public void setFrameRate(int frameRate);

	public int getKeyframeDistance();

	public void setKeyframeDistance(int keyframeDistance);

	public FrameInfo getFrameInfo();

	public boolean isLastDecodedFrameKeyframe();

	/**
	 * The second form adds a FrameInfo and the VStream the frame is taken from; both forms take a
	 * buffer and a byte limit.
	 */
	public byte[] getDecodedVideoFrame(byte[] buffer, int maxLen);

	public byte[] getDecodedVideoFrame(byte[] buffer, FrameInfo info, VStream vst, int maxLen);

	public NativeVideoContext getVideoContext();

	public void hangUp();

	public void dispose();

	public VStat getVideoStatus();

	public void handleRTPEvent(RTPPacket packet);

	public void handleVideoStatusEvent(RTPPacket packet);

	public int getLastFrameRotated();
}
