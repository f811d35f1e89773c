/*
 * Carries data about an incoming call and records in a mask which of its fields have been set. The
 * setters for interlocutor, time, status, target and call id each add their flag, and isValid
 * reads the mask. This lets callers tell an unset value from a default such as time 0. The whole
 * object, mask included, crosses process boundaries as a Parcelable.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

public class SCCallInData implements Parcelable{
	
	public enum ValidContent {
		Interlocutor,
		Time,
		Duration,
		Status,
		To,
		CallId
	}
	
	/**
	 * Starts empty, so isValid is false for every item until the matching setter runs. No code
	 * here removes a flag.
	 */
	private EnumSet<ValidContent> _validMask = EnumSet.noneOf(ValidContent.class);
	
	private String _interlocutor;
	private String _interlocutorId;
	private SCCallStatus _status;
	private String _to;
	private long _time;
	private String _callid; 
	private boolean _useVideo;
	
	public SCCallInData() {
		
	}
	
	/**
	 * Reads values in exactly the order writeToParcel writes them. The mask and status travel as
	 * Serializable objects and the video flag as an int.
	 */
	public SCCallInData(Parcel in) {
		_validMask = (EnumSet<ValidContent>) in.readSerializable();
		_interlocutor = in.readString();
		_interlocutorId = in.readString();
		_status = (SCCallStatus) in.readSerializable();
		_to = in.readString();
		_time = in.readLong();
		_callid = in.readString();
		_useVideo = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(_validMask);
		dest.writeString(_interlocutor);
		dest.writeString(_interlocutorId);
		dest.writeSerializable(_status);
		dest.writeString(_to);
		dest.writeLong(_time);
		dest.writeString(_callid);
		dest.writeInt(_useVideo ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * A null mask is treated as nothing set.
	 */
	public boolean isValid(final ValidContent vc) {
		if(_validMask == null)
			return false;
		
		return _validMask.contains(vc);
	}
	
	public String getCallid() {
		return _callid;
	}

	public void setCallid(String callid) {
		this._callid = callid;
		_validMask.add(ValidContent.CallId);
	}

	public long getTime() {
		return _time;
	}

	public void setTime(long time) {
		this._time = time;
		_validMask.add(ValidContent.Time);
	}

	public void setStatus(SCCallStatus status) {
		this._status = status;
		_validMask.add(ValidContent.Status);
	}
	
	public SCCallStatus getStatus() {
		return _status;
	}
	
	public void setInterlocutor(String interlocutor) {
		this._interlocutor = interlocutor;
		_validMask.add(ValidContent.Interlocutor);
	}

	public String getTo() {
		return _to;
	}

	public void setTo(String to) {
		this._to = to;
		_validMask.add(ValidContent.To);
	}
	
	public String getInterlocutor() {
		return _interlocutor;	
	}

	public String getInterlocutorId() {
		return _interlocutorId;
	}

	/**
	 * setInterlocutorId and setUseVideo add no flag to the mask.
	 */
	public void setInterlocutorId(String interlocutorId) {
		this._interlocutorId = interlocutorId;
	}

	public boolean useVideo() {
		return _useVideo;
	}

	public void setUseVideo(boolean useVideo) {
		this._useVideo = useVideo;
	}

	@Override
	public String toString() {
		return "SCCallInData{" +
				"_interlocutor='" + _interlocutor + '\'' +
				", _interlocutorId='" + _interlocutorId + '\'' +
				", _status=" + _status +
				", _to='" + _to + '\'' +
				", _time=" + _time +
				", _useVideo=" + _useVideo +
				'}';
	}

	public static final Creator<SCCallInData> CREATOR = new Creator<SCCallInData>() {
		@Override
		public SCCallInData createFromParcel(Parcel in) {
			return new SCCallInData(in);
		}

		@Override
		public SCCallInData[] newArray(int size) {
			return new SCCallInData[size];
		}
	};
}
