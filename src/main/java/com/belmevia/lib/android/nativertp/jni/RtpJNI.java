/*
 * Java binding for the native RTP library, loaded once in the static initializer. It first touches
 * the codec, audio and video singletons so their libraries load. It requires AudioJNI and
 * NativeVideo to report success, then loads the CPU-specific RTP library and creates the
 * singleton. On any failure __instance stays null and __isLoaded stays false, so callers must
 * check isLoaded() before using instance(). The native methods take a long id as their first
 * argument; create() returns a long. The onNativeEvent methods forward unchanged to the
 * NativeRtpEventHandler singleton, which picks the listeners by that id.
 */
package com.belmevia.lib.android.nativertp.jni;

import android.util.Log;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.android.nativecodecs.jni.NativeCodecs;
import com.belmevia.lib.android.nativertp.core.NativeRtpEventHandler;
import com.belmevia.lib.android.nativevideo.NativeVideo;

public class RtpJNI {
	
	public final static int ERROR_LIBRARY_NOT_AVAILABLE = -1000;
	
	private static RtpJNI __instance = null;
	private static final String __libName = "native_rtp_jni";  
	private static boolean __isLoaded = false;
	
	static {
		try {
			// Calling instance() forces each class to initialize and attempt its own library load
			// before this one.
			NativeCodecs.instance();
			AudioJNI.instance();
			NativeVideo.instance();
			
			// Only the audio and video loads are checked; a thrown exception jumps to the catch
			// below, which leaves the class unloaded.
			if (!AudioJNI.isLoaded()){
				throw new Exception("AudioJNI must be loaded before RtpJNI!");
			}
			
			if (NativeVideo.instance().isSuccessfullyLoaded() == false){
				throw new Exception("NativeVideo must be loaded before RtpJNI!");
			}
			
			// System.loadLibrary maps the name to lib<name>.so, so the ABI suffix must match a
			// packaged file.
			String libName = getLibName();
			Log.d("fc_nativertp", "Loading native library: " + libName);
			System.loadLibrary(libName);
			// The instance is assigned before the flag is set, so isLoaded() is true only once
			// instance() returns non-null.
			__instance = new RtpJNI();
			__isLoaded = true;
			Log.d("fc_nativertp", "successfully loaded: " + libName);
		} catch (Throwable e) {
			e.printStackTrace();
			__isLoaded = false;
		}		
	}
	
	/**
	 * Appends the suffix reported by NativeCpuFeatures to the base name; if that lookup throws, it
	 * falls back to the bare base name.
	 */
	private static String getLibName(){
		try {
			String suffix = NativeCpuFeatures.instance().getEabiSuffix();
			return __libName + suffix;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return __libName;
	}
	
	private RtpJNI(){}
	
	public static RtpJNI instance(){
		return __instance;
	}
	
	public static boolean isLoaded(){
		return __isLoaded;
	}
	
	public native long create();
	public native int destroy(long id);
	public native int init(long id, String host, int port, int frames, int filter);
	public native int startSession(long id, boolean rtp, boolean rtcp);
	public native int stopSession(long id);
	public native long tcpSocketCreate();
	public native int tcpSocketConnect(long id, String host, int port);
	public native int tcpSetKeepAlive(long id, boolean enable);
	public native int tcpSocketClose(long id);
	public native boolean tcpSocketIsConnected(long id);
	public native int tcpSocketWrite(long id, byte[] data, int offset);
	/**
	 * The int arrays are written by the native side and let one call return several values.
	 */
	public native int tcpSocketRead(long id,  int len,  byte[] data, int offset, int[] tsResult, int[] readLen);
	
	public native int setAecType(long id, int aecType);
	public native int setHighAggressionAec(long id, boolean enable);
	public native int getAecQuality(long id);	
	
	public native int addRtpPeer(long id, String host, int port);
	public native int setPayloadType(long id, int payloadType);
	public native int getPayloadType(long id);
	public native boolean isPeerFound(long id);
	public native boolean isPeerCheckingFinished(long id);
	public native int setIntOption2(long id, int option, int value0, int value1);
	public native int setIntOption1(long id, int option, int value);
	public native int setFloatOption(long id, int option, float value);
	public native int setMuteMic(long id, boolean mute);
	public native boolean isPlayingFile(long id);
	public native int startPlayingFile(long id, String fileName, float leftVolume, float rightVolume);
	public native int stopPlayingFile(long id);
	public native int setMutePlayFile(long id, boolean mute);
	public native boolean isRecording(long id);
	public native int startRecording(long id, String fileName);
	public native int stopRecording(long id);
	public native String getRecordingFile(long id);
	public native int startToneEvent(long id, int toneEvent, int duration);
	public native int stopToneEvent(long id);
	
	
	//Video support (native_video must be loaded)
	//data is a byte[]
	public native int encodeAndSendVideoFrame(long id, 
							 				byte[] data,
		 						 			int width, 
		 			  	  			 		int height,
		 			  	  			 		int orientation,
		 			  	  			 		int flags,
		 			  	  			 		int videoSsrc, 
		 			  	  			 		boolean keyframe);
	
	/**
	 * Returns an Object that the caller casts; ssrcResult is filled by the native side.
	 */
	public native Object readDecodedVideoFrame(long id, int[] ssrcResult);
	
	public native int getLastDecodedVideoFrameOrientation(long id);
	public native long getLastDecodedVideoFrameSsrc(long id);
	
	public native long getLastEncodingTime(long id);
	public native int clearBuffers(long id);
	public native int getVideoEncoderBitrate(long id); 
	public native int hardTest();
	public native int releaseByteBuffer(long id, java.lang.Object byteBufferOjbect);
	
	/**
	 * The three overloads differ only in payload type, and each forwards to the matching
	 * NativeRtpEventHandler overload with the same id.
	 */
	public void onNativeEvent(long id, int eventId, int value){
		NativeRtpEventHandler.instance().onNativeEvent(id, eventId, value);
	}
	
	public void onNativeEvent(long id, int eventId, String value){
		NativeRtpEventHandler.instance().onNativeEvent(id, eventId, value);
	}
	
	public void onNativeEvent(long id, int eventId, Object value){
		NativeRtpEventHandler.instance().onNativeEvent(id, eventId, value);
	}
	
	
}
