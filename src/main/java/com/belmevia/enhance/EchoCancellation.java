/*
 * Exposes native echo cancellation, preprocessing and FFT routines from the speex_jni library
 * through one instance built when the class initializes; instance() is null if that failed. The
 * echo and preprocess calls are synchronized on the instance, but the echo-delay and FFT calls are
 * not. Handles from fftInit are kept in a static set, so the finalizer can free any still open
 * after closing the native state.
 */
package com.belmevia.enhance;

import java.util.HashSet;
import java.util.Set;

public class EchoCancellation {

	private static EchoCancellation __instance = null;
	/**
	 * Holds only live handles: fftInit adds each new one, and fftDestroy removes it before the
	 * native free.
	 */
	private static Set<Long> __ffts = new HashSet<Long>();
	
	static {
		try {
			System.loadLibrary("speex_jni");
			__instance = new EchoCancellation();
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	

	private EchoCancellation() {
		open();
	}
	
	public static EchoCancellation instance() { return __instance; }
	
	protected void finalize() throws Throwable {
		close();
		destroyFFTs();
		super.finalize();
	}
	
	private void destroyFFTs() {
		// iterate over a copy, fftDestroy removes the handle from the set
		for(Long id : new HashSet<Long>(__ffts)) {
			fftDestroy(id);
		}
	}

	private synchronized native boolean open();
	private synchronized native boolean close();
	public synchronized native void init(int frame_size, int rate);
	public synchronized native void reset();
	
	public synchronized native void echoCapture(short[] rec, short[] out);
	public synchronized native void echoCancellation(short[] rec, short[] play, short[] out);
	public synchronized native void echoCancellationWithError(short[] rec, short[] play, short[] out, short[] err);
	public synchronized native void echoPlayback(short[] play);
	

	public native int getEchoDelay(short[] rec, short[] play);
	public native void initEchoDelay(int delay);
	public synchronized native void preprocessRun(short[] rec);

	public native void fft(long handle, short[] in, short[] out);
	public native void ifft(long handle, short[] in, short[] out);
	private native long fftInitInternal(int frame_size);
	private native void fftDestroyInternal(long handle);
	
	public final long fftInit(int frame_size) {
		long h = fftInitInternal(frame_size);
		__ffts.add(h);
		return h;
	}
	
	public final void fftDestroy(long handle) {
		// A zero handle is skipped and never reaches the native destroy.
		if(handle != 0L) {
			__ffts.remove(handle);
			fftDestroyInternal(handle);
		}
	}
}
