/*
 * Routes events raised for native RTP contexts to the Java listeners registered for each context
 * id. One instance, built eagerly, holds a map from context id to a set of listeners. addListener
 * and removeListener file a listener under its current getContextId(). The three onNativeEvent
 * overloads (int, String or Object payload) look up the set for the id and call each listener in
 * turn. Every method is synchronized on the instance, so callbacks run while its lock is held and
 * while the set is being iterated.
 */
package com.belmevia.lib.android.nativertp.core;

import com.belmevia.lib.androidlog.Ln;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NativeRtpEventHandler {
	private static NativeRtpEventHandler __instance = new NativeRtpEventHandler();
	/**
	 * Sets are created on first add for an id and are never removed from the map; a removal can
	 * leave an empty set behind.
	 */
	private final Map<Long, Set<INativeRtpEventListener>> _listeners= new HashMap<Long, Set<INativeRtpEventListener>>(); 
	
	public static NativeRtpEventHandler instance(){
		return __instance;
	}
	
	/**
	 * The listener is filed under the id it reports now, so getContextId() must return the same
	 * value later for removeListener to find it; adding the same listener twice keeps one entry
	 * because the set is a HashSet.
	 */
	public synchronized void addListener(INativeRtpEventListener listener){
		Ln.d("fc_nativertp", "NativeRtpEventHandler.addListener() - %d", listener.getContextId());
		Set<INativeRtpEventListener> listeners = _listeners.get(listener.getContextId()); 
		if (listeners == null){
			listeners = new HashSet<INativeRtpEventListener>();
			_listeners.put(listener.getContextId(), listeners);
		}
		listeners.add(listener);
	}
	
	public synchronized boolean removeListener(INativeRtpEventListener listener){
		Ln.d("fc_nativertp", "NativeRtpEventHandler.removeListener() - %d", listener.getContextId());
		Set<INativeRtpEventListener> listeners = _listeners.get(listener.getContextId());
		// Returns false both when no set exists for the id and when the listener was not in it.
		return listeners != null ? listeners.remove(listener) : false;
	}
	
	public synchronized void onNativeEvent(long id, int eventId, int eventValue){
		Set<INativeRtpEventListener> listeners = _listeners.get(id); 
		if (listeners == null){
			// Only the int overload logs a missing id; the String and Object overloads return
			// silently.
			Ln.d("fc_nativertp", "onNativeEvent(int) - no listeners found for id: %d", id);
		} else {
			for (INativeRtpEventListener listener : listeners){
				listener.onNativeEvent(eventId, eventValue);
			}
		}
	}
	
	public synchronized void onNativeEvent(long id, int eventId, String eventValue){
		Set<INativeRtpEventListener> listeners = _listeners.get(id);
		if (listeners != null){
			for (INativeRtpEventListener listener : listeners){
				listener.onNativeEvent(eventId, eventValue);
			}
		} 
	}

	public synchronized void onNativeEvent(long id, int eventId, Object eventValue){
		Ln.d("fc_nativertp", "onNativeEvent(object) - %d, %d, %s", id, eventId, eventValue);
		Set<INativeRtpEventListener> listeners = _listeners.get(id); 
		if (listeners != null){
			for (INativeRtpEventListener listener : listeners){
				listener.onNativeEvent(eventId, eventValue);
			}
		}		
	}
	
    private NativeRtpEventHandler(){
    }
    
	/**
	 * Event ids passed as eventId to the listeners; the video events take 1 to 8 and the RTP
	 * progress event is separate at 100.
	 */
	public final static int EVENT_VIDEO_START = 1;
	public final static int EVENT_VIDEO_STOP = 2;
	public final static int EVENT_VIDEO_SHOW = 3;
	public final static int EVENT_VIDEO_CLOSE = 4;
	public final static int EVENT_VIDEO_DISPOSE = 5;
	public final static int EVENT_VIDEO_GROUP_SHOW = 6;
	public final static int EVENT_VIDEO_REMOTE_STATUS_PACKET = 7;
	public final static int EVENT_VIDEO_LOCAL_STATUS_PACKET = 8;
	
	public final static int EVENT_RTP_RPOGRESS = 100; 

}
