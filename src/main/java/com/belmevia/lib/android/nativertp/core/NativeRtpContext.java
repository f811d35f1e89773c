/*
 * Owns one native RTP session id and wraps each RtpJNI call on it with exception handling and, for
 * most calls, a state check. The constructor obtains the id; init, startSession and addRtpPeer set
 * the session up; stopSession notifies the listener before ending it; and destroy releases the id,
 * also from the finalizer. Any wrapper that catches a Throwable switches the context to Error.
 * Nothing sets Initialized again, so every state-gated call afterwards returns its fallback
 * without reaching native code. Decoded video frames come back as ByteBuffers whose metadata
 * passes through an int array into a FrameInfo.
 */
package com.belmevia.lib.android.nativertp.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.belmevia.lib.android.nativertp.jni.RtpJNI;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class NativeRtpContext {
	
	/**
	 * Receives onPreStop from stopSession just before the native session stops.
	 */
	public interface IStateListener {
		public void onPreStop();
	}

	/**
	 * The constructor overwrites None, ending in Initialized or Error. Any later caught failure
	 * also sets Error, and Error is never cleared.
	 */
	public static enum State {
		None, Error, Initialized
	};

	private State _state = State.None;
	/**
	 * Native session id from create, passed to every RtpJNI call except hardTest.
	 */
	private long _id;
	/**
	 * Held weakly so registering a listener does not keep it alive. It starts empty and
	 * stopSession empties it again, so get() may return null at any time.
	 */
	private WeakReference<IStateListener> _stateListener = new WeakReference<IStateListener>(null);
	
	/**
	 * Filled by the native frame read and copied into FrameInfo. Its length is one less than the
	 * number of FrameInfo.Index constants, and the same array is overwritten on every read.
	 */
	private final int[] _frameInfoData = new int[FrameInfo.Index.values().length - 1];
	/**
	 * Only stopSession clears this and nothing sets it back, so a stopped context reports invalid
	 * even while its state is still Initialized.
	 */
	private boolean _isValid = true;
	
	public NativeRtpContext() {
		try {
			// If create throws, _id stays 0 and the context starts in Error, so only the ungated
			// setup calls still reach native code.
			_id = RtpJNI.instance().create();
			_state = State.Initialized;
		} catch (Throwable e) {
			_state = State.Error;
			e.printStackTrace();
		}
	}
	
	/**
	 * destroy runs here with no state check, so the native destroy is attempted for this id
	 * whatever the state.
	 */
	@Override
	protected void finalize() {
		destroy();
	}
	
	public long getId() { return _id; }
	
	/**
	 * Wraps the argument weakly; passing null clears the listener.
	 */
	public void setStateListener(IStateListener l) {
		_stateListener = new WeakReference<NativeRtpContext.IStateListener>(l);
	}
	
	public boolean isValid() { return _isValid; }

	/**
	 * Not gated by state, like the setup calls below. Returns the native result, or -1000 when the
	 * call throws.
	 */
	public int destroy() {
		int retVal = 0;
		try {
			retVal = RtpJNI.instance().destroy(_id);
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
			retVal = -1000;
		}
		return retVal;
	}
	
	public int init(String localIp, int localPort, int payload, int ptime) {
		int retVal = 0;
		try {
			retVal = RtpJNI.instance().init(_id, localIp, localPort, payload, ptime);
			// The delay option is only pushed when native init reported 0, and its own result is
			// neither checked nor returned.
			if(retVal == 0) {
				final int recordBufferSize = AudioRecord.getMinBufferSize(44100,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

				final int playBufferSize = AudioTrack.getMinBufferSize(44100,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

				// Estimates the audio delay in ms from the minimum 44100 Hz record and play buffer
				// sizes, plus 20. With 1024 bytes each, 2048 * 1000 / 44100 is 46 in integer math,
				// giving 66.
				final int delay = (recordBufferSize + playBufferSize) * 1000 / 44100 + 20;

				// Only the upper end is bounded: with 4096 bytes each the sum gives 185 + 20 =
				// 205, so 180 is set.
				final int delayToSet = delay > 180 ? 180 : delay;

				// option 1: audio delay in ms
				RtpJNI.instance().setIntOption1(_id, 1, delayToSet);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
			retVal = -1000;
		}
		return retVal;
	}
	
	public int startSession(boolean send, boolean receive) {
		int retVal = 0;
		try {
			retVal = RtpJNI.instance().startSession(_id, send, receive);
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
			retVal = -1000;
		}
		return retVal;
	}
	
	public int stopSession() {
		int retVal = 0;
		try {
			// The listener runs before the native stop, so it can still use the session. If it
			// throws, the native stop is skipped and the context turns to Error.
			if(_stateListener.get() != null) {
				_stateListener.get().onPreStop();
			}
			retVal = RtpJNI.instance().stopSession(_id);
			// Runs only after the native stop returned without throwing, whatever its result code.
			setStateListener(null);
			_isValid = false;
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
			retVal = -1000;
		}
		return retVal;
	}
	
	public int addRtpPeer(String remoteIp, int remotePort) {
		int retVal = 0;
		try {
			retVal = RtpJNI.instance().addRtpPeer(_id, remoteIp, remotePort);
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
			retVal = -1000;
		}
		return retVal;
	}
	
	public int setPayloadType(int value) {
		int retVal = 0;
		try {
			retVal = RtpJNI.instance().setPayloadType(_id, value);
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
			retVal = -1000;
		}
		return retVal;
	}
	
	public int getPayloadType() {
		int retVal = 0;
		try {
			retVal = RtpJNI.instance().getPayloadType(_id);
		} catch (Throwable e) {
			e.printStackTrace();
			_state = State.Error;
			retVal = -1000;
		}
		return retVal;
	}


	/**
	 * Returns null when the context is not Initialized or the read throws. A null frameInfo also
	 * throws inside the try, which puts the context into Error.
	 */
	public ByteBuffer readDecodedVideoFrame(FrameInfo frameInfo) {
		ByteBuffer retVal = null;

		if(_state != State.Initialized) {
			retVal = null;
		}
		else {
			try {
				// The native call returns an Object that is cast here. Frame metadata lands in
				// _frameInfoData and is then handed to frameInfo.
				retVal = (ByteBuffer) RtpJNI.instance().readDecodedVideoFrame(_id, _frameInfoData);
				frameInfo.update(_frameInfoData);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = null;
			}
		}

		return retVal;
	}
	
	/**
	 * -1000 means the state blocked the native call, while -1 means the call threw.
	 * encodeAndSendVideoFrame and the two last-frame getters use the same split.
	 */
	public int releaseByteBuffer(ByteBuffer buffer) {
		int retVal = -1000;
		if(_state != State.Initialized){
			retVal = -1000;
		}
		else {
			try {
				retVal = RtpJNI.instance().releaseByteBuffer(_id, buffer);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;		
	}


	public int encodeAndSendVideoFrame(byte[] data, int width, int height, int stride, int format, int orientation, boolean keyFrame) {
		int retVal = -1000;
		if(_state != State.Initialized){
			retVal = -1000;
		}
		else {
			try {
				retVal = RtpJNI.instance().encodeAndSendVideoFrame(_id, data, width, height, stride, format, orientation, keyFrame);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}

	public int getLastDecodedVideoFrameOrientation() {
		int retVal = -1000;
		if(_state != State.Initialized){
			retVal = -1000;
		}
		else {
			try {
				retVal = RtpJNI.instance().getLastDecodedVideoFrameOrientation(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;

	}


	public long getLastDecodedVideoFrameSsrc() {
		long retVal = -1000;
		if(_state != State.Initialized){
			retVal = -1000;
		}
		else {
			try {
				retVal = RtpJNI.instance().getLastDecodedVideoFrameSsrc(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;

	}

	/**
	 * false covers both a non-Initialized context and a thrown call, so it cannot tell an absent
	 * peer from a failed query.
	 */
	public boolean isPeerFound() {
		boolean retVal = false;
		if(_state != State.Initialized) {
			retVal = false;
		}
		else {
			try {
				retVal = RtpJNI.instance().isPeerFound(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = false;
			}
		}
		return retVal;
	}
	
	
	public boolean isPeerCheckingFinished() {
		boolean retVal = false;
		if(_state != State.Initialized) {
			retVal = false;
		}
		else {
			try {
				retVal = RtpJNI.instance().isPeerCheckingFinished(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = false;
			}
		}
		return retVal;
		
	}
	
	/**
	 * This wrapper and the ones after it return a single fallback (-1, false or null; -1000 for
	 * hardTest) both when the state blocks the call and when it throws. Their callers therefore
	 * cannot tell the two cases apart.
	 */
	public long getLastEncodingTime() {
		long retVal = -1;
		if(_state != State.Initialized){
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().getLastEncodingTime(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int getAecQuality() {
		int retVal = -1;
		if(_state != State.Initialized){
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().getAecQuality(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int setHighAggressionAec(boolean value) {
		int retVal = -1;
		if(_state != State.Initialized){
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().setHighAggressionAec(_id, value);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int setAecType(int type) {
		int retVal = -1;
		if(_state != State.Initialized){
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().setAecType(_id, type);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	
	public int setMuteMic(boolean value) {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().setMuteMic(_id, value);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	/**
	 * Generic option setter. init calls the same native setter directly, with option 1 for the
	 * audio delay, instead of going through this state check.
	 */
	public int setIntOption1(int option, int value) {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().setIntOption1(_id, option, value);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int setIntOption2(int option, int value1, int value2) {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().setIntOption2(_id, option, value1, value2);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	
	public int setFloatOption(int option, float value) {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().setFloatOption(_id, option, value);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int startToneEvent(int event, int volume) {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().startToneEvent(_id, event, volume);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int stopToneEvent() {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().stopToneEvent(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int getVideoEncoderBitrate() {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().getVideoEncoderBitrate(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int clearBuffers() {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().clearBuffers(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	
	public int startRecording(String fileName) {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().startRecording(_id, fileName);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public int stopRecording() {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().stopRecording(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;
	}
	
	public boolean isRecording() {
		boolean retVal = false;
		if(_state != State.Initialized) {
			retVal = false;
		}
		else {
			try {
				retVal = RtpJNI.instance().isRecording(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = false;
			}
		}
		return retVal;
	}
	
	public String getRecordingFile() {
		String retVal = null;
		if(_state != State.Initialized) {
			retVal = null;
		}
		else {
			try {
				retVal = RtpJNI.instance().getRecordingFile(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = null;
			}
		}
		return retVal;		
	}
	
	public int startPlayingFile(String fileName, float volumeLeft, float volumeRight) {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().startPlayingFile(_id, fileName, volumeLeft, volumeRight);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;		
	}
	
	public int stopPlayingFile() {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().stopPlayingFile(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;		
	}
	
	public boolean isPlayingFile() {
		boolean retVal = false;
		if(_state != State.Initialized) {
			retVal = false;
		}
		else {
			try {
				retVal = RtpJNI.instance().isPlayingFile(_id);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = false;
			}
		}
		return retVal;		
	}
	
	public int setMutePlayFile(boolean value) {
		int retVal = -1;
		if(_state != State.Initialized) {
			retVal = -1;
		}
		else {
			try {
				retVal = RtpJNI.instance().setMutePlayFile(_id, value);
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1;
			}
		}
		return retVal;		
	}

	
	
	/**
	 * Calls a native test that takes no session id, yet it is still gated by this context's state
	 * and returns -1000 on either failure.
	 */
	public int hardTest() {
		int retVal = -1000;
		if(_state != State.Initialized) {
			retVal = -1000;
		}
		else {
			try {
				retVal = RtpJNI.instance().hardTest();
			} catch (Throwable e) {
				e.printStackTrace();
				_state = State.Error;
				retVal = -1000;
			}
		}
		
		return retVal;		
	}

	
	/**
	 * Error here means every gated wrapper is short-circuited, so check it before relying on -1 or
	 * false results.
	 */
	public State getState() {
		return _state;
	}
}
