/*
 * Fans each value passed to setValue out to registered listeners, then stores it as the current
 * value. Listeners are kept as weak map keys, and each dispatch iterates a copy of them.
 */
package com.belmevia.sdk.lib.events2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class EventDispatcher<ArgType>{

	/**
	 * Weak keys mean a listener referenced only here can be garbage-collected and silently stop
	 * receiving events.
	 */
	private Map<EventListener<ArgType>, Object> listeners = Collections.synchronizedMap(new WeakHashMap<EventListener<ArgType>, Object>());
	private Set<EventListener<ArgType>> pendingListeners = new HashSet<EventListener<ArgType>>();
	
	private Object marker = new Object();	
	
	private ArgType current;

	public synchronized ArgType getValue(){
		return current;
	}

	public synchronized void setValue(ArgType value){
		try {
			pendingListeners.clear();
			// Dispatch iterates this copy rather than the synchronized map itself.
			pendingListeners.addAll(listeners.keySet());
			for(EventListener<ArgType> listener : pendingListeners) {
				if(listener != null)
					listener.onEvent(value);
			}
			pendingListeners.clear();
			// current changes only after every listener returns; if one throws, the exception is
			// printed and the old value stays.
			this.current = value;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void addListener(EventListener<ArgType> listener) {
		if(!containsListener(listener)) {
			listeners.put(listener, marker);
		}
	}
	
	public synchronized boolean removeListener(EventListener<ArgType> listener){
		try {
			listeners.remove(listener);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		// Returns false whether or not the listener was present.
		return false;
	}
	
	private synchronized boolean containsListener(EventListener<ArgType> listener) {
		boolean ret = false;
		try {
			ret = listeners.containsKey(listener);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

}
