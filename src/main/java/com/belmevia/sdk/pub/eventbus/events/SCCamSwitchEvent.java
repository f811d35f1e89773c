/*
 * Reports a camera switch between the int positions from and to, with a State from Start through
 * Finished or Error, an int _resIdx and an optional message. The four-argument constructor takes
 * any state. The three-argument one always builds an Error event with _resIdx set to -1 and the
 * message attached.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCCamSwitchEvent extends SCBaseEvent{
	public enum State{
		Start,
		Released,
		Finished,
		Error
	}
	private int 	_from;
	private int 	_to;
	private int		_resIdx;
	private State 	_state;
	private String  _msg;
	
	public SCCamSwitchEvent(State state, int from, int to, int resIdx){
		_state 	= state;
		_from 	= from;
		_to 	= to;
		_resIdx = resIdx;
	}
	
	/**
	 * The chained this(...) call has to come first, so _msg is set afterwards. Events built any
	 * other way leave _msg null unless setMsg is used.
	 */
	public SCCamSwitchEvent(int from, int to, String msg){
		this(State.Error, from, to, -1);
		_msg 	= msg;
	}

	public String getMsg() {
		return _msg;
	}

	public void setMsg(String msg) {
		this._msg = msg;
	}

	public State getState() {
		return _state;
	}

	public void setState(State state) {
		this._state = state;
	}

	public int getFrom() {
		return _from;
	}

	public void setFrom(int from) {
		this._from = from;
	}

	public int getTo() {
		return _to;
	}

	public void setTo(int to) {
		this._to = to;
	}

	public int getResIdx() {
		return _resIdx;
	}

	public void setResIdx(int resIdx) {
		this._resIdx = resIdx;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SCCamSwitchEvent{");
		sb.append("_from=").append(_from);
		sb.append(", _to=").append(_to);
		sb.append(", _resIdx=").append(_resIdx);
		sb.append(", _state=").append(_state);
		sb.append(", _msg='").append(_msg).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
