/*
 * Holds an int kept between minValue and maxValue, plus an atMax flag, and pushes the slot itself
 * to its listeners whenever the value is reset, changed or maximized. Only maximize sets atMax;
 * reset clears it.
 */
package com.belmevia.sdk.lib.events.slots;

import com.belmevia.sdk.lib.events2.EventDispatcher;
import com.belmevia.sdk.lib.events2.EventListener;

public class ValueSlot {
	
	private EventDispatcher<ValueSlot> listeners = new EventDispatcher<ValueSlot>(); 
	private long id;
	private int value;
	private String name;
	private int minValue;
	private int maxValue;
	private boolean atMax;
	private boolean flagged;
	
	public ValueSlot(long id, String name, int minValue, int maxValue) {
		this.id = id;
		this.name = name;
		this.minValue = minValue;
		this.maxValue = maxValue;
		// No listeners exist yet, so this first reset notifies nobody.
		reset();
	}
	
	public long getId() {
		return id;
	}

	public synchronized void addListener(EventListener<ValueSlot> arg) {
		listeners.addListener(arg);
		// A new listener gets the current state at once, before any later change.
		arg.onEvent(this);
	}
	
	public synchronized void removeListener(EventListener<ValueSlot> arg) {
		listeners.removeListener(arg);
	}

	public synchronized void reset() {
		value = minValue;
		atMax = false;
		listeners.setValue(this);
	}
	
	public synchronized int setClampedValue(int val) {
		int result = value;
		// An unchanged value returns early with no notification. Example with range 0..10: setting
		// 15 stores 10, notifies, returns 10, yet atMax stays false.
		if(val == value) 
			return value;
		else if(val < minValue) {
			value = minValue;
		}
		else if(val > maxValue) {
			value = maxValue;
		}
		else 
			value = val;
		listeners.setValue(this);
		result = value;
		return result;
	}
	
	public synchronized void maximize() {
		// Repeated calls are no-ops once atMax is set, so listeners hear only the first one.
		if(!atMax) {
			value = maxValue;
			atMax =  true;
			listeners.setValue(this);
		}
	}
	
	public boolean isAtMax() {
		return atMax;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

}
