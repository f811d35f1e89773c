/*
 * Declares the contract for the video side of a call: camera capture, screen capture and
 * recording, encoding limits, resolution switching and group call stream info. The State enum
 * names the playback and capture modes that setVideoState accepts. Display code such as GlSurface
 * reads received frames through getFrameProvider and the slave held by VideoCallManager.
 */
package com.belmevia.sdk.pub.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.util.Dimension;

import java.util.Map;
import java.util.Set;

/**
 * Extends Camera.PreviewCallback, so every implementation receives camera preview frames through
 * onPreviewFrame.
 */
public interface IVideoSlave extends Camera.PreviewCallback {

	public enum State
	{
		None,
		Pause,
		PlayAndCapture,
		PlayOnly,
		CaptureOnly,
		ScreenSharing;
		
		/**
		 * Only PlayOnly and PlayAndCapture count as playing. CaptureOnly, ScreenSharing, Pause and
		 * None do not.
		 */
		public boolean	 isPlaying()
		{
			return (this == PlayOnly || this == PlayAndCapture);
		}
		/**
		 * ScreenSharing is a separate mode, and isPlaying returns false for it.
		 */
		public boolean isScreenSharing()
		{
			return this == ScreenSharing;
		}
		
	}
	
	//---------------------------------------------------------------------------------------------
	// Public operations
	//---------------------------------------------------------------------------------------------
	public boolean isCaptureFrameAvailable();
	public boolean isLastCapturedFrameAvailable();
	
	public RawFrame getLastCapturedFrame();	
	public void updateLastCapturedFrame(byte[] data, int width, int height);
	public void deleteLastCapturedFrame();
	public void releaseLastCapturedFrame();	
	public void setPreviewDimen(Dimension previewDimen);		

	public VideoFrame getCaptureVideoFrame();
	public void startVideoStreaming();
	public void startScreenRecorder(Activity activity, View view, String videoFilename, String audioFilename);
	public void startScreenCapture(View view);
	public void stopScreenRecorder();
	public void stopScreenCapture();
	public void onStartEncodingThread();
	public void dispose();
	public void setRtpContext(NativeRtpContext rtpContext);
	public Dimension getPreviewDimen();
	public void setResolutionIdx(int idx, boolean override);
	public SCResolutionList getCamResolutions();
	public void prepareResolutionSwitch();
	public void commitResolutionSwitch();
	public boolean isGroup();
	public void onPreStop();
	public int getTargetCaptureFrameRate();
	public IVideoMaster getVideoMaster();


	//FRAMEPROVIDER
	public IBlockingDataProvider<FrameData> getFrameProvider();
	/**
	 * The listener is typed on the same provider type that getFrameProvider returns.
	 */
	public void setFrameProviderChangedListener(IDataChangedListener<IBlockingDataProvider<FrameData>> listener);
	
	public Bitmap getGlImage();
	public void setGlImage(Bitmap bitmap);
	public void setVideoMaster(IVideoMaster videoMaster);
	public void setGroupCall(boolean groupCall);

	public void activateVideoQualityManager(boolean qualityControlActive);
	public void forceDisableVideoQualityManager(boolean disable);
	
	public double getAvgEncodingDuration();
	public long getReceivedFrameCount();

	public Set<Long> getVideoStreams();
	
	public void setMaxQuantizer(int max, boolean doCheck);
	public void setTargetBitrate(int targetBitrate, boolean doCheck);
	public void  setTargetCaptureFrameRate(int targetCaptureFrameRate);
	public void	 setTargetScreenShareFrameRate(int frameRate);
	public void setVideoState(State state);
	public void setRotation(int rotation);
	public SCResolution getSendResolution();
	public SCResolution getReceiveResolution();
	public void updateQuality(VideoQuality qualityLevel, int val);
	public Map<Long, SCGroupCallStreamInfo> getGroupCallInfos();
	public void setGroupCallInfos(Map<Long, SCGroupCallStreamInfo> groupCallInfos);
	public long getOwnSscr();

}
