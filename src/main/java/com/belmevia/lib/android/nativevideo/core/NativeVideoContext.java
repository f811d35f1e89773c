/*
 * Wraps one native video session, opened in the constructor with NativeVideo.start, and passes its
 * id to every later call. Each operation runs only in the Initialized state. Any Throwable from a
 * native call moves the state to Error, which blocks all later calls and makes them return
 * ERROR_LIBRARY_NOT_AVAILABLE, null or FrameType.None. Decode and peek calls share one int array:
 * the native side fills it, then it is copied into the caller's FrameInfo. release stops the
 * session at most once and is also run from finalize.
 */
package com.belmevia.lib.android.nativevideo.core;

import com.belmevia.lib.android.nativevideo.NativeVideo;

import java.nio.ByteBuffer;

public class NativeVideoContext {
	public static enum State {
		None,
		Error,
		Initialized,
	}
	
	private long _id = 0L;
	private State _state = State.None;
	private boolean _released = false;
	/**
	 * Sized to Index count minus None, i.e. 7, which is exactly the minimum FrameInfo.update
	 * accepts.
	 */
	private final int[] _frameInfoData = new int[FrameInfo.Index.values().length - 1];
	private final FrameInfo _frameInfo = new FrameInfo();
	
	public NativeVideoContext(int width, int height, int fps, long bitrate, int orientation, int colorModel){
		try {
			// The colorModel argument is passed as start's last parameter; if start throws (for
			// example when the library did not load), the state becomes Error and _id stays 0.
			_id = NativeVideo.instance().start(width, height, fps, bitrate, orientation, colorModel);
			_state = State.Initialized;
		} catch (Throwable e) {
			_state = State.Error;
			e.printStackTrace();
		}		
	}
	
	/**
	 * Stops the native session if the owner never called release; the _released flag makes a call
	 * after an explicit release do nothing.
	 */
	@Override
	protected void finalize() {
		release();
	}
	
	public int release(){
		if (_released){
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}
		// The flag is set before stop runs, so a failing stop is not retried by a later release or
		// by finalize.
		_released = true;
		try {
			final int result = NativeVideo.instance().stop(_id);
			_state = State.None;
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
		}
		
		return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
	}
	
	public State getState(){
		return _state;
	}
	
	public int encode(byte[] py, 
					   byte[] bitstream, 
					   int width, 
					   int height, 
					   int orientation,
					   int ssrc, 
					   boolean keyframe){
		if (_state != State.Initialized){
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE; 
		}
		
		try {
			return NativeVideo.instance().encode(_id, py, bitstream, width, height, orientation, ssrc, keyframe);
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
		}		
		return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
	}
	
	public ByteBuffer decodeDirectBuffer(int colorMode, byte[] py, ByteBuffer bitstream, long size, FrameInfo frameInfo){
		if (_state != State.Initialized){
			return null;
		}

		try {
			// The native call writes _frameInfoData, which is then copied into frameInfo; a null
			// frameInfo throws here and is caught like a native failure, moving the state to
			// Error.
			final Object result = NativeVideo.instance().decodeDirectBuffer(_id, colorMode, py, bitstream, size, _frameInfoData);
			frameInfo.update(_frameInfoData);
			// The native Object result is cast to ByteBuffer; a result of another type throws and
			// is caught like a native failure.
			return (ByteBuffer)result;
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
		}		
		
		return null;
	}
	
	
	
	public byte[] decode(int colorMode, byte[] py, byte[] bitstream, long size, FrameInfo frameInfo){
		if (_state != State.Initialized){
			return null;
		}

		try {
			final byte[] result = NativeVideo.instance().decode(_id, colorMode, py, bitstream, size, _frameInfoData);
			frameInfo.update(_frameInfoData);
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
		}		
		return null;
	}
		
	public int resetEncoder(int width, int height, int bitrate){
		if (_state != State.Initialized){
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}
		
		try {
			// The int bitrate widens to the long the native method expects.
			return NativeVideo.instance().resetEncoder(_id, width, height, bitrate);
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
		}
		
		return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
	}
	public FrameType getLastEncodedFrameType(){
		if (_state != State.Initialized){
			return FrameType.None;
		}

		try {
			final int value = NativeVideo.instance().getLastEncodedFrameType(_id);
			// Codes not defined in FrameType come back as FrameType.None.
			return FrameType.create(value);
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
		}		
		
		return FrameType.None;
	}
	
	public int peekEncodedFrameInfo(byte[] bitstream, long size, FrameInfo frameInfo){
		if (_state != State.Initialized){
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}

		try {
			final int error = NativeVideo.instance().peekEncodedFrameInfo(_id, bitstream, size, _frameInfoData);
			frameInfo.update(_frameInfoData);
			return error;
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
		}		
		
		return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
	}
	
	public int hardTest(){
		if (_state != State.Initialized){
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}

		try {
			// Does not use the session id; the state check only gates the call.
			return NativeVideo.instance().hardTest();
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
		}		
		
		return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;		
		
	}
}
