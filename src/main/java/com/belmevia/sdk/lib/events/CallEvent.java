/*
 * Carries one call's details as an event of type Call. An EnumSet records which fields a setter
 * has assigned, so a receiver can tell given values from defaults. fromContact and the status
 * constructor are shortcuts that each set one field and mark it as changed.
 */
package com.belmevia.sdk.lib.events;

import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCallStatus;

import java.util.EnumSet;

public class CallEvent extends SCEvent{

	public enum CallField {
		Contact, 
		Time,
		Duration,
		Credits,
		Status
	};

	private String contact;
	private long time;
	private long duration;
	private String credits;
	private SCCallStatus status;
	private boolean pending = false; 
	/**
	 * Starts empty, so a fresh event reports no field as changed. In this class only setStatus,
	 * setContact and setDuration add to it, so Time and Credits are never marked here.
	 */
	private EnumSet<CallField> changedFields = EnumSet.noneOf(CallField.class);

	public CallEvent(SCEventSource source) {
		super(C2CallEventType.Call, source);
	}
	
	public static CallEvent fromContact(String contact, SCEventSource source){
		CallEvent ce = new CallEvent(source);
		ce.setContact(contact);
		return ce;
	}

	public CallEvent(SCCallStatus status, SCEventSource source) {
		this(source);
		setStatus(status);
	}

	/**
	 * Same test as hasChanged: a field counts as present only once its setter has run on this
	 * event.
	 */
	public boolean hasField(CallField field){
		return hasChanged(field);
	}

	public boolean hasChanged(CallField field){
		return changedFields == null ? false : changedFields.contains(field);
	}

	public String getCredits() {
		return credits;
	}

	public void setStatus(SCCallStatus status) {
		this.status = status;
		changedFields.add(CallField.Status);
	}

	public SCCallStatus getStatus() {
		return status;
	}

	public void setContact(String contact) {
		this.contact = contact;
		changedFields.add(CallField.Contact);
	}

	public String getContact() {
		return contact;
	}

	public long getTime() {
		return time;
	}

	public void setDuration(long duration) {
		this.duration = duration;
		changedFields.add(CallField.Duration);
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Pending is a plain flag; setting it does not add anything to changedFields.
	 */
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	
	public boolean isPending() {
		return pending;
	}
	
	
	@Override
	public String toString() {
		String out = "CallEvent:\n" + "\tContact: " + contact 
				+ "\n" + "\tCredits: " + credits 
				+ "\n" + "\tDuration: " + duration 
				+ "\n" + "\tStatus: " + status 
				+ "\n" + "\tTime: " + time + "\n" ;
		return out;
	}

}
