/*
 * Loads one native video library chosen for the device CPU and exposes video encoding, decoding
 * and conversion as native methods. The singleton is built eagerly when the class initializes. Its
 * constructor picks a name with getLibraryName, tries to load it, and records success and the
 * loaded name. A failed load is logged and swallowed rather than thrown, so callers must test
 * isSuccessfullyLoaded() before any native call. RtpJNI checks it before loading the RTP library.
 * start returns a long id that the other per-session methods take back.
 */
package com.belmevia.lib.android.nativevideo;

import android.util.Log;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;

import java.nio.ByteBuffer;

public class NativeVideo {
	
	public final static int ERROR_LIBRARY_NOT_AVAILABLE = -1000;
	
	/**
	 * Eager creation means the library load runs the first time anything touches this class.
	 */
	private static NativeVideo __instance = new NativeVideo();
	
	public final static String __libnameARMv5 = "native_video_arm5_jni";
	public final static String __libnameARMv7 = "native_video_arm7_jni";
	public final static String __libnameARMv7_NEON = "native_video_arm7_neon_jni";
	public final static String __libnameX86 = "native_video_x86_jni";
	
	private boolean _isSuccessfullyLoaded = false;
	private String _loadedLibrary = null;
	
	public static NativeVideo instance(){
		return __instance;
	}
	
	/**
	 * Decision order: CPU family 2 picks x86; otherwise a CPU without ARMv7 picks ARMv5; ARMv7
	 * with NEON picks the NEON build; plain ARMv7 picks the ARMv7 build. Any exception from the
	 * CPU queries also falls back to ARMv5.
	 */
	private static String getLibraryName(){
		try {
			// CPU family 2 is x86
			if (NativeCpuFeatures.instance().safeGetCpuFamily() == 2){
				return __libnameX86;
			} 
			
			if (NativeCpuFeatures.instance().safeIsARMv7() == false){
				return __libnameARMv5;
			} else {
				if (NativeCpuFeatures.instance().safeIsNEON()){
					return __libnameARMv7_NEON;
				}
			}
			
			return __libnameARMv7;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return __libnameARMv5;
	}
	
	/**
	 * _loadedLibrary stays null and _isSuccessfullyLoaded stays false unless loadLibrary returns
	 * normally.
	 */
	private NativeVideo(){
		final String libName = getLibraryName(); 
		try {
			System.loadLibrary(libName);
			_isSuccessfullyLoaded = true;
			_loadedLibrary = libName;
			Log.d("fc_tmp", "NativeVideo - Library successfully loaded: " + libName);
		} catch (Throwable e) {
			Log.e("fc_tmp", "* * * NativeVideo - Loading library failed: " + libName);
			e.printStackTrace();
		}		
	}
	
	public boolean isSuccessfullyLoaded(){
		return _isSuccessfullyLoaded;
	}
	
	public String getLoadedLibrary(){
		return _loadedLibrary;
	}

	public native long start(int width, int height, int fps, long bitrate, int orientation, int index);
	public native int stop(long id);
	public native int encode(long id, 
							  byte[] py, 
							  byte[] bitstream, 
					  	  	  int width, 
					  	  	  int height,
					  	  	  int orientation,
					  	  	  int ssrc, 
					  	  	  boolean keyframe);
	public native byte[] decode(long id, 
								int colorMode,
								byte[] py, 
								byte[] bitstream, 
					  	  	  	long size, 
					  	  	  	int[] result);
	public native int resetEncoder(long id, int width, int height, long bitrate);	
	//@return: see FrameType
	public native int getLastEncodedFrameType(long id);
	
	/**
	 * result is filled by the native side; NativeVideoContext passes a 7-slot array laid out by
	 * FrameInfo.Index and then copies it into a FrameInfo.
	 */
	public native int peekEncodedFrameInfo(long id, byte[] bitstream, long size, int[] result);
	
	//result is an array in the following order:
	//[error, width, height, colorModel, frameSize, Orientation, ssrc}
	public native Object decodeDirectBuffer(long id, 
								   			int colorModel, 
								   			byte[] py,
								   			ByteBuffer bitstream, 
								   			long size, 
								   			int[] frameInfo);
	public native int hardTest();
	
	public native void deinterlace(byte[] rgb, int width, int height);
	public native void yuv420ToRgb(byte[] py, int width, int height, int strideY, byte[] rgb);
	public native void scaleNV12(byte[] py, byte[] scaled, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int srcStride, int dstStride);
}
