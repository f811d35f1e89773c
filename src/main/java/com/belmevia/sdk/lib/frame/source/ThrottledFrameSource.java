/*
 * Turns the video slave's last captured frame into a YV12 FrameData tagged with the
 * camera-to-device rotation, while spacing calls so at most fps frames per second come back.
 * getFrame first blocks in throttle until one interval has passed since the previous call ended,
 * then reads the frame; the only state kept between calls is when the last one finished.
 */
package com.belmevia.sdk.lib.frame.source;

import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.RawFrame;

/**
 * FrameSource implementation that creates FrameData objects from
 * the last frame captured by the video slave, limited to a fixed frame rate.
 */
public class ThrottledFrameSource implements FrameSource{

	//---------------------------------------
	//	Member
	//---------------------------------------

	private long lastFrameTime;
	private int fps;

	//---------------------------------------
	//	Public
	//---------------------------------------

	/**
	 * Constructor
	 *
	 * @param fps The desired number of frames per second that will be returned by getFrame()
	 */
	public ThrottledFrameSource(int fps) {
		super();

		this.fps = fps;
	}


	@Override
	public long getTimestamp() {
		return -1;
	}


	@Override
	public FrameData getFrame(long offset) {
		return createFrameData();
	}


	//---------------------------------------
	//	Private
	//---------------------------------------

	private FrameData createFrameData() {
		FrameData data = null;

		try{
			throttle();

			RawFrame frame = null;
			if (getVideoSlave() != null) {
				frame = getVideoSlave().getLastCapturedFrame();
			}

			if(null == frame)
				return data;

			final int camToDeviceRotation = CameraManager.getInstance().getCamToDeviceRotation();

			final int w = frame.width;
			final int h = frame.height;

			// YV12 holds a full-size Y plane and two quarter-size chroma planes, so the buffer
			// size is w*h*1.5; for 640x480 that is 460800 bytes.
			FrameInfo fi = new FrameInfo(0, w, h, ColorModel.YV12, (int) (w * h * 1.5), 0, 0);
			data = new FrameData(frame.data, fi, camToDeviceRotation);
			data.ssrc = getVideoSlave().getOwnSscr();
		}
		finally{
			// Set in finally, so a call that finds no frame or throws still counts toward the next
			// interval.
			this.lastFrameTime = System.currentTimeMillis();
		}

		return data;
	}

	private void throttle() {
		final long now = System.currentTimeMillis();
		final long diff = now - this.lastFrameTime;
		// Example: fps 25 gives an interval of 40 ms; 15 ms after the last frame, remaining is -25
		// and the thread sleeps 25 ms. fps must be non-zero, and above 1000 the interval is 0 so
		// no sleep happens.
		final int interval = 1000 / this.fps;
		final long remaining = diff - interval;

		if (diff < interval) {
			try {
				Thread.sleep(Math.abs(remaining));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private IVideoSlave getVideoSlave() {
		return VideoCallManager.getInstance().getVideoSlave();
	}


}
