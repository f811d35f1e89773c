/*
 * Keeps one shared registry of ValueSlot objects keyed by sequential ids, plus a set marking which
 * of them are active. The registry listens to every slot it creates: each change a slot reports is
 * republished through slotChanged, and once an active slot is at its max it is dropped from both
 * collections. The slot count is republished through valueChanged after each successful create or
 * remove.
 */
package com.belmevia.sdk.lib.events.slots;

import com.belmevia.sdk.lib.events2.EventDispatcher;
import com.belmevia.sdk.lib.events2.EventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SlotRegistry implements EventListener {
	
	private static SlotRegistry instance = new SlotRegistry();
	/**
	 * Ids start at 0 and are only handed out inside synchronized createSlot.
	 */
	private long nextId = 0;
	
	private Map<Long, ValueSlot> slots = new HashMap<Long, ValueSlot>();
	private Set<Long> activeIds = new HashSet<Long>();
	private EventDispatcher<ValueSlot> slotChanged = new EventDispatcher<ValueSlot>();
	private EventDispatcher<Integer> valueChanged = new EventDispatcher<Integer>();
	
	public static SlotRegistry getInstance() {
		return instance;
	}
	
	public Long createSlot(String name, int maxValue) {
		return createSlot(name, 0, maxValue, true, true);
	}
	
	/**
	 * If activate is false the slot never enters activeIds, so reaching max republishes it but
	 * never removes it from the registry.
	 */
	public synchronized Long createSlot(String name, int minValue, int maxValue, boolean activate, boolean flagged) {
		long id = nextId();
		ValueSlot slot = new ValueSlot(id, name, minValue, maxValue);
		slots.put(id, slot);
		if(activate) {
			activeIds.add(id);
		}
		slot.setFlagged(flagged);
		// addListener calls onEvent straight back with the slot, so slotChanged publishes the new
		// slot here as well as on the next line.
		slot.addListener((EventListener<ValueSlot>)this);
		handleSlotChanged(slot);
		valueChanged.setValue(Integer.valueOf(slots.size()));
		return id;
	}
	
	public synchronized ValueSlot removeSlot(long id) {
		ValueSlot slot = getSlot(id);
		if(slot != null) {
			slot.removeListener((EventListener<ValueSlot>)this);
		}
		ValueSlot removed = slots.remove(id);
		if(removed != null) {
			valueChanged.setValue(Integer.valueOf(slots.size()));
		}
		return removed;
	}

	/**
	 * Returns -1 for an unknown id, otherwise the value after clamping into the slot's range.
	 */
	public synchronized int setSlotValue(long id, int value) {
		int result = -1;
		ValueSlot slot = getSlot(id);
		if(slot != null) {
			result = slot.setClampedValue(value);
		}
		return result;
		
	}
	
	/**
	 * Sets the slot immediately into max state and removes it if it is active.
	 * Returns whether the slot exists.
	 */
	public synchronized boolean closeSlot(long id) {
		boolean result = false;
		ValueSlot slot = getSlot(id);
		if(slot != null) {
			// maximize notifies this registry, which removes an active slot before the next line
			// runs; removeActive then finds nothing to do.
			slot.maximize();
			removeActive(id);
			result = true;
		}
		return result;
		
	}
	
	/**
	 * Only ids still in activeIds are removed from the registry; inactive slots stay registered
	 * after reaching max.
	 */
	private synchronized void removeActive(long id) {
		if(activeIds.remove(id)) {
			removeSlot(id);
		}
	}
	
	public ValueSlot getSlot(long id) {
		return slots.get(id);
	}
	
	protected long nextId() { return nextId++; }

	@Override
	public void onEvent(Object arg) {
		handleSlotChanged((ValueSlot) arg);
	}
	
	public synchronized void handleSlotChanged(ValueSlot slot) {
		slotChanged.setValue(slot);
		if(slot.isAtMax()) {
			removeActive(slot.getId());
		}
	}
}
