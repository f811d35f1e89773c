/*
 * Reads and changes audio routing through the system AudioManager, which is fetched from the given
 * context on every call. It turns the speakerphone on, off or toggles it, and reports whether
 * output goes to a wired headset or a Bluetooth A2DP device.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.belmevia.sdk.lib.reflect.audio.AudioManagerReflect;

public class AudioUtils {
	
	public static void setSpeakerphoneOn(Context context, boolean isOn){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(isOn);
	}
	
	public static boolean isSpeakerphoneOn(Context context){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);		
		return audioManager.isSpeakerphoneOn();
	}
	
	public static boolean toggleSpeakerphone(Context context){
		// Reads the current state, sets its inverse and returns the value it set.
		boolean on = !isSpeakerphoneOn(context);
		setSpeakerphoneOn(context, on);
		return on;
	}
	
	/**
	 * Returns true if audio is routed to a wired headset.
	 */
	public static boolean isSpeakerphoneRouted(AudioManager manager){			
		// Before Eclair, the routing bitmask for the current audio mode is tested for the headset
		// bit; later versions delegate to AudioManagerReflect.
		if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.ECLAIR){
			int route = manager.getRouting(manager.getMode());
			return (route & AudioManager.ROUTE_HEADSET) == AudioManager.ROUTE_HEADSET;
		}else{	
			return AudioManagerReflect.isWiredHeadsetOn(manager);	
		}
	}
	
	/**
	 * Returns true if audio is routed to a wired headset or to a Bluetooth A2DP device.
	 */
	public static boolean isSpeakerOrBluetoothOn(Context context){
		try{
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// The A2DP check runs only when no wired headset is found; any exception from either
			// check is printed and reported as false.
			return isSpeakerphoneRouted(audioManager) || audioManager.isBluetoothA2dpOn();		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}	

}
