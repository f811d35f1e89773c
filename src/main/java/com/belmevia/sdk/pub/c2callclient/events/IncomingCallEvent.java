/*
 * Describes an incoming call, or its hang-up or remote cancel, as an IncomingCall event from the
 * given source. Each setter for to, call id, user id, time and hang-up also adds a flag to a
 * validity set. A reader should ask isValid before trusting one of those fields, since any of them
 * may never have been set. The video, push, remote-cancel and fixed-name values are plain fields
 * outside that set.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.EnumSet;

public class IncomingCallEvent extends SCEvent {
	public enum ValidContent {
		To, 
		CallId, 
		UserId, 
		Time,
		HungUp,
	}

	private long _time;
	private String _to;
	private String _callid;
	private String _userid;
	private boolean _hungUp;
	private boolean _useVideo = false;
	private boolean _isPushCall = false;
	private boolean _isRemoteCanceled = false;
	/**
	 * Starts empty; for example, the hang-up constructor marks only HungUp valid, leaving CallId,
	 * UserId, Time and To unset.
	 */
	private EnumSet<ValidContent> _validMask = EnumSet.noneOf(ValidContent.class);
	private String _fixedName;
	
	public IncomingCallEvent(SCEventSource source) {
		super(C2CallEventType.IncomingCall, source);
	}
	
	/**
	 * Marks Time, UserId and CallId valid, but not To.
	 */
	public IncomingCallEvent(long time, String callid, String userid, SCEventSource source) {
		this(source);
		setTime(time);
		setUserid(userid);
		setCallid(callid);
	}
	
	public IncomingCallEvent(boolean hungUp, boolean remoteCanceled, SCEventSource source) {
		this(source);
		setHungUp(hungUp);
		setRemoteCanceled(remoteCanceled);
	}

	public String getCallid() {
		return _callid;
	}

	public void setCallid(String callid) {
		_callid = callid;
		_validMask.add(ValidContent.CallId);
	}

	/**
	 * Unlike the tracked setters, this one adds nothing to the validity set.
	 */
	public void setRemoteCanceled(boolean remoteCanceled) {
		_isRemoteCanceled = remoteCanceled;
	}
	
	public boolean isRemoteCanceled() {
		return _isRemoteCanceled;
	}

	public void setUserid(String userid) {
		_userid = userid;
		_validMask.add(ValidContent.UserId);
	}
	
	public String getUserid() {
		return _userid;
	}
	
	public void setTime(long time) {
		_time = time;
		_validMask.add(ValidContent.Time);
	}
	
	public long getTime() {
		return _time;
	}
	
	public void setHungUp(boolean hungUp) {
		_hungUp = hungUp;
		_validMask.add(ValidContent.HungUp);
	}
	
	public String getTo() {
		return _to;
	}

	public void setTo(String to) {
		_to = to;
		_validMask.add(ValidContent.To);
	}
	
	public boolean isHungUp() {
		return _hungUp;
	}
	
	public boolean isValid(ValidContent type) {
		return _validMask == null ? false : _validMask.contains(type);
	}

	public boolean useVideo() {
		return _useVideo;
	}


	public void setUseVideo(boolean useVideo) {
		this._useVideo = useVideo;
	}

	public boolean isPushCall() {
		return _isPushCall;
	}

	public void setPushCall(boolean isPushCall) {
		this._isPushCall = isPushCall;
	}
	
	public void setFixedName(String name) {
		_fixedName = name;
	}
	
	public String getFixedName() {
		return _fixedName;
	}
	
	
}
