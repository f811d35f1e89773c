/*
 * Calls AudioManager.isWiredHeadsetOn through a Method looked up once when the class loads, and
 * answers false when the lookup or the call fails.
 */
package com.belmevia.sdk.lib.reflect.audio;

import android.media.AudioManager;

import com.belmevia.sdk.lib.reflect.base.ReflectionHelper;

import java.lang.reflect.Method;

public class AudioManagerReflect  extends ReflectionHelper {
	
	private static Method __setWiredHeadsetOnMethod = null;
	
	static {
		__setWiredHeadsetOnMethod = findMethod(AudioManager.class, "isWiredHeadsetOn");
	}
	
	
	public static boolean isWiredHeadsetOn(AudioManager am ) {
		return invokeBooleanMethod(__setWiredHeadsetOnMethod, am);
	}
}
