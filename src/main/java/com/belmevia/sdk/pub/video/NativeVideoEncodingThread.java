/*
 * Runs a background encoding loop. processFrame puts raw camera frames into a bounded queue of
 * five. The run loop takes each frame, encodes and sends it through the native RTP context, hands
 * the byte array back to the camera manager and releases one queued pooled ByteBuffer. Bitrate and
 * max quantizer are set through updateQuality, and a smoothed encoding time is kept for
 * statistics.
 */
package com.belmevia.sdk.pub.video;

import android.hardware.Camera;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.lib.cache.ByteBufferPool;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.capture.util.BitrateUtils;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NativeVideoEncodingThread extends Thread {
	/**
	 * Volatile because setActive is called from other threads; the loop reads it only after each
	 * frame has been handled.
	 */
	private volatile boolean _isActive = false;
	private final ArrayBlockingQueue<VideoFrame> _processedFrames = new ArrayBlockingQueue<VideoFrame>(5);
	private final ArrayBlockingQueue<RawFrame> _processingQueue = new ArrayBlockingQueue<RawFrame>(5);
	/**
	 * Pooled buffers queued alongside frames; one is released per encoded frame, oldest first.
	 */
	private final Queue<ByteBuffer> _section = new ConcurrentLinkedQueue<ByteBuffer>();
	private Camera _cam;
	private int _rotation = 0 ; 
	private double _avgEncdoingDuration;
	private int _maxQuantizer = 54;

	/**
	 * 0 means BitrateUtils' default for the frame size is used.
	 */
	private int _bitrate;
	
	private final NativeRtpContext _context;

	public NativeVideoEncodingThread(NativeRtpContext context) {
		_context = context;
		
	}


	@Override
	public void run() {
		try {
			_isActive = true;
			while(_isActive) {
				
				RawFrame rf = _processingQueue.take();
				ByteBuffer bb; 
				
				int bitrate = _bitrate == 0 ? BitrateUtils.getDefaultBitrate(rf.width, rf.height) : _bitrate;
				_context.encodeAndSendVideoFrame(rf.data, rf.width, rf.height, _rotation, bitrate, _maxQuantizer, false);
				updateEncodingDuration(_context.getLastEncodingTime());
				// Returns the frame array to the camera manager as a callback buffer for reuse.
				CameraManager.getInstance().addCallbackBuffer(rf.data);
				bb = _section.poll();
				if(bb != null) {
					ByteBufferPool.getInstance().release(bb);
				}

			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
	private void updateLastCapturedFrame(RawFrame rf) {
		final IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
		if(slave != null) {
			slave.updateLastCapturedFrame(rf.data, rf.width, rf.height);
		}
	}

	public double getAvgEncodingDuration() {
		return _avgEncdoingDuration;
	}

	/**
	 * Exponential moving average that gives the newest sample a weight of 0.1; for example, an
	 * average of 20 ms and a sample of 30 ms give 21 ms.
	 */
	private void updateEncodingDuration(long encodingDuration) {
		final double alpha = 0.9;
		_avgEncdoingDuration = alpha * _avgEncdoingDuration + 0.1 * encodingDuration;
	}

	/**
	 * Only bits 4 and 8 of changeMask are handled here; the other bits leave this thread
	 * unchanged.
	 */
	public void updateQuality(VideoQuality q, int changeMask) {
		// bit 4: bitrate changed
		if( (changeMask & 4 ) != 0) {
			Ln.d("fc_vstat", "--- Update Quality (bitrate): %d", q.getBitrate());
			_bitrate = q.getBitrate();
		}

		// bit 8: max quantizer changed
		if( (changeMask & 8 ) != 0) {
			Ln.d("fc_vstat", "--- Update Quality (max_quantizer): %d", q.getMaxQuantizer());
			_maxQuantizer = q.getMaxQuantizer();
		}
	}

	public void setRotation(int rotation) {
		_rotation = rotation;

	}

	public void setCamera(Camera cam) {
		_cam = cam;
	}

	/**
	 * Returns false without queuing when five frames are already waiting, so the caller keeps both
	 * data and buf. On success, buf is queued for release after encoding.
	 */
	public boolean processFrame(byte[] data, int width, int height, ByteBuffer buf) {
		boolean ret = true;
		try {
		
			if(_processingQueue.remainingCapacity() != 0) {

				RawFrame rf = new RawFrame(data, width, height);
				_processingQueue.put(rf);
				if(buf != null) {
					_section.add(buf);	
				}
				ret = true;
			} else {
				ret = false;
			}

		}
		catch(InterruptedException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;	
	}

	public int getAvailableFrameCount() {
		return 0;
	}

	public VideoFrame takeProcessedFrame() {
		VideoFrame frame = null;
		try {
			frame = _processedFrames.take();
		}
		catch(InterruptedException e) {
			e.printStackTrace();
			frame = null;
		}
		return frame  ;
	}

	public void setActive(boolean isActive) {
		_isActive = isActive;

	}

}
