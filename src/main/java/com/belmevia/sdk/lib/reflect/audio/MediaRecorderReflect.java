/*
 * Calls MediaRecorder.setAudioSamplingRate(int) through a Method cached when the class loads. The
 * int rate is boxed for the reflective call, and a missing method or a failed call is only logged.
 */
package com.belmevia.sdk.lib.reflect.audio;

import android.media.MediaRecorder;

import com.belmevia.sdk.lib.reflect.base.ReflectionHelper;

import java.lang.reflect.Method;

public class MediaRecorderReflect extends ReflectionHelper {

	private static Method __setAudioSamplingRateMethod = null;
	
	static {
		__setAudioSamplingRateMethod = findMethod(MediaRecorder.class, "setAudioSamplingRate", int.class);
	}

	public static void setAudioSamplingRate(MediaRecorder mr, int rate ) {
		invokeMethod(__setAudioSamplingRateMethod, mr, rate);
	}
	
}
