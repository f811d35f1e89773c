/*
 * Holds the state of an active call that providers pass to listeners. validFields records which
 * values were set since the last clear, so readers can tell a real value from a leftover default.
 */
package com.belmevia.sdk.lib.ringback;

import com.belmevia.sdk.lib.callpane.CallpaneData;
import com.belmevia.sdk.pub.common.SCCallStatus;

import java.util.EnumSet;

public class ActiveCallHandler extends CallpaneData {

	/**
	 * Setters add their Field here, isValid reads it, and clear empties it.
	 */
	private EnumSet<Field> 	validFields = EnumSet.noneOf(Field.class);
	private CallDirection 		direction;
	private String 				interlocutor;
	private SCCallStatus 				status;
	private long 				time;
	private long 				duration;
	private String 				credits;
	private boolean 			groupVideoFull = false;
	private boolean 			pending = false;

	/**
	 * Resets the tracked values and marks none valid; direction, groupVideoFull and pending keep
	 * their values.
	 */
	public void clear(){
		interlocutor 	= "";
		status 			= SCCallStatus.None;
		time 			= 0;
		duration 		= 0;
		credits 		= "";
		validFields.clear();
	}

	public void stop(){
		clear();
	}

	public boolean isValid(Field field){
		return validFields == null ? false : validFields.contains(field);
	}

	
	public void setTime(long time) {
		this.time = time;
		validFields.add(Field.Time);
	}

	public void setCredits(String credits) {
		this.credits = credits;
		validFields.add(Field.Credits);
	}

	public void setStatus(SCCallStatus status) {
		this.status = status;
		validFields.add(Field.Status);
	}
	
	/**
	 * Delegates to setStatus, so it also marks Status valid.
	 */
	public void setCallStatus(SCCallStatus status) {
		setStatus(status);
	}

	public SCCallStatus getStatus(){
		return status;
	}
	
	public void setDuration(long duration){
		this.duration = duration;
		validFields.add(Field.Duration);		
	}
	
	public long getDuration(){
		return duration;
	}
	

	public void setContactName(String interlocutor){
		this.interlocutor = interlocutor;
		validFields.add(Field.Interlocutor);
	}

	/**
	 * Unlike the other setters, this and setGroupVideoFull mark no Field valid.
	 */
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setGroupVideoFull(boolean groupVideoFull) {
		this.groupVideoFull  = groupVideoFull;
	}

	@Override
	public String toString() {
		return "CallpaneData{" +
				"_validMask=" + validFields +
				", _direction=" + direction +
				", _interlocutor='" + interlocutor + '\'' +
				", _status=" + status +
				", _time=" + time +
				", _duration=" + duration +
				", _credits='" + credits + '\'' +
				", _isGroupVideoFull=" + groupVideoFull +
				'}';
	}
	
	
	
}
