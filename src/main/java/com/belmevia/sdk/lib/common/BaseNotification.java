/*
 * Holds a notification's message text, type, user and message ids, org, action type and event
 * source as mutable fields, and flattens them into an Android Parcel so the object can be passed
 * between components. Writing and reading walk the same seven fields in the same order, and
 * CREATOR rebuilds instances through the Parcel constructor, which hands the work to
 * readFromParcel.
 */
package com.belmevia.sdk.lib.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;

public class BaseNotification implements Parcelable {
	// ///////////////////////////////////////
	// Members
	// ///////////////////////////////////////
	private String _message;
	private String _messageType;
	private String _uid;
	private String _mid;
	private String _org;
	private SCMessageActionType _actionType;
	private SCEventSource _source;

	// ///////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////
	public BaseNotification(SCEventSource source) {
		_source = source;
	}
	
	/**
	 * Restores every field from the parcel, which must have been written by writeToParcel so that
	 * the field order lines up.
	 */
	public BaseNotification(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	// ///////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////
	public void setSource(SCEventSource source) {
		_source = source;
	}

	public SCEventSource getSource() {
		return _source;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		this._message = message;
	}

	/**
	 * Returns the stored message unchanged, giving the same value as getMessage.
	 */
	public String getDisplayMessage() {
		return _message;
	}

	public String getMessageType() {
		return _messageType;
	}

	public void setMessageType(String messageType) {
		this._messageType = messageType;
	}

	public String getUid() {
		return _uid;
	}
	
	public void setUid(String uid) {
		_uid = uid;
	}

	public String getMid() {
		return _mid;
	}
	
	public void SetMid(String mid) {
		_mid = mid;
	}

	public SCMessageActionType getActionType() {
		return _actionType;
	}

	public void setActionType(SCMessageActionType actionType) {
		_actionType = actionType;
	}

	public void setOrg(String org) {
		_org = org;
	}

	public String getOrg() {
		return _org;
	}
	
	//==================================	Parcelable  ===============================================//

	@Override
	public int describeContents() {
		// Zero declares that the flattened data carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(_message);
		parcel.writeString(_messageType);
		parcel.writeString(_uid);
		parcel.writeString(_mid);
		parcel.writeString(_org);
		// A null action type is written as the None value, so after a round trip the field holds
		// whatever SCMessageActionType.create returns for that value rather than null.
		parcel.writeInt(_actionType != null ? _actionType.value() : SCMessageActionType.None.value());
		// The source is written with Java serialization and read back with a cast to
		// SCEventSource.
		parcel.writeSerializable(_source);
	}

	/**
	 * Reads in exactly the order writeToParcel writes, five strings then one int then one
	 * serializable; changing the order in only one of the two methods shifts every later field.
	 */
	protected void readFromParcel(Parcel parcel) {
		_message = parcel.readString();
		_messageType = parcel.readString();
		_uid = parcel.readString();
		_mid = parcel.readString();
		_org = parcel.readString();
		_actionType = SCMessageActionType.create(parcel.readInt());
		_source = (SCEventSource) parcel.readSerializable();
	}
	
	
	public static final Parcelable.Creator<BaseNotification> CREATOR = new Parcelable.Creator<BaseNotification>() {

		@Override
		public BaseNotification createFromParcel(Parcel parcel) {
			// Builds a BaseNotification through the Parcel constructor.
			return new BaseNotification(parcel);
		}

		@Override
		public BaseNotification[] newArray(int size) {
			return new BaseNotification[size];
		}
	};	

}
