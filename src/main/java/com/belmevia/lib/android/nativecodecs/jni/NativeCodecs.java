/*
 * Loads the native_codecs library through an eagerly created singleton and exposes its native
 * routines. Each takes an input, an output, a width and a height, in byte-array and ByteBuffer
 * forms, plus swap_bytes over one array and a size. The constructor records whether loading worked
 * and which library name was loaded. On failure it prints the error and leaves both fields at
 * their defaults, and any native call would then throw UnsatisfiedLinkError.
 */
package com.belmevia.lib.android.nativecodecs.jni;

import android.util.Log;

import java.nio.ByteBuffer;

public class NativeCodecs {

	private static NativeCodecs __instance = new NativeCodecs();
	private boolean _isSuccessfullyLoaded = false;
	/**
	 * Stays null unless loading succeeds, so callers can check it as well as the flag.
	 */
	private String _loadedLibrary = null;


	public static NativeCodecs instance() {
		return __instance;
	}
	
	
	private NativeCodecs() {
		try {
			final String libName = "native_codecs"; 
					
			System.loadLibrary(libName);
			_isSuccessfullyLoaded = true;
			_loadedLibrary = libName;
			Log.d("fc_tmp", "NativeCodecs - Library successfully loaded: " + libName);
		} catch (Throwable e) {
			Log.e("fc_tmp", "* * * NativeCodecs - Loading library failed: native_codecs");
			e.printStackTrace();
		}
	}
	
	public boolean isSuccessfullyLoaded() {
		return _isSuccessfullyLoaded;
	}
	
	public String getLoadedLibrary() {
		return _loadedLibrary;
	}
	
	
	public native int swap_bytes(byte[] data, int size);
	public native int argb_to_rgba(byte[] input, byte[] output, int width, int height);
	public native int argb_to_i420(byte[] input, byte[] output, int width, int height);
	public native int argb_to_j420(byte[] input, byte[] output, int width, int height);
	public native int argb_to_nv21(byte[] input, byte[] output, int width, int height);
	public native int argb_to_nv12(byte[] input, byte[] output, int width, int height);
	public native int nv12_to_rgba_buffered(ByteBuffer input, ByteBuffer output, int width, int height);
	public native int nv12_to_argb_buffered(ByteBuffer input, ByteBuffer output, int width, int height);
	public native int argb_to_i420_buffered(ByteBuffer input, ByteBuffer output, int width, int height);
	public native int argb_to_j420_buffered(ByteBuffer input, ByteBuffer output, int width, int height);
	public native int argb_to_nv12_buffered(ByteBuffer input, ByteBuffer output, int width, int height);
	public native int argb_to_nv21_buffered(ByteBuffer input, ByteBuffer output, int width, int height);
	public native int argb_to_rgba_buffered(ByteBuffer input, ByteBuffer output, int width, int height);
}
