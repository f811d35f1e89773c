/*
 * Loads a CPU-specific build of the native audio library and exposes its audio calls through one
 * instance made when the class initializes. The name comes from NativeCpuFeatures, the private
 * constructor opens the native side, and the finalizer closes it. If anything during loading
 * throws, instance() stays null and isLoaded() reports false.
 */
package com.belmevia.lib.android.jni;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;

public class AudioJNI {

	private final static String __libName = "native_audio_jni";
	private static AudioJNI __instance = null;				
	private static boolean __isLoaded = false;

	static {
		try {
			String libName = getLibName();
			Ln.x("fc_native", "Loading native library: %s", libName);
			System.loadLibrary(libName);
			// The flag is set only after the constructor's native open returns, so a throw there
			// also leaves it false.
			__instance = new AudioJNI();
			__isLoaded = true;
			Ln.x("fc_native", "%s successfully loaded", libName);
		}
		catch(Throwable t) {
			t.printStackTrace();
			__isLoaded = false;
		}
	}
	



	public static AudioJNI instance() { return __instance; }
	
	public static boolean isLoaded() {
		return __isLoaded;
	}
	
	private static String getLibName() {
		String retVal = __libName;
		
		try {			
			// Appends the CPU suffix: native_audio_jni plus _neon gives native_audio_jni_neon. An
			// empty suffix keeps the base name, and so does an exception here.
			retVal = String.format("%s%s", __libName, NativeCpuFeatures.instance().getEabiSuffix());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}

	private AudioJNI() {
		open();
	}
	
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}


	public native int open();
	public native int close();
	public native int start(long jvm, boolean playback, boolean record);
	public native int stop(long jvm);
	public native int readShorts(short[] data, int size);
	public native int readBytes(byte[] data, int size);
	public native int writeShorts(short[] data, int size);
	public native int writeBytes(byte[] data, int size);
	public native int testStart();
	public native int testStop();
	public native void setFilesDir(String dir);
	public native int startRecording(String filename);
	public native int stopRecording();
	public native int enableAudioRecording(int timestamp);
	public native int setHighAggressionAec(boolean value);
	public native int getAecQuality();
	public native int setAecType(int type);
	public native int notifyEchoPathChanged();
}
