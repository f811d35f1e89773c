/*
 * An event is written to a parcel as its type name followed by its bundle, and the Parcel
 * constructor reads them back in the same order.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Event a controller reports to its request listener. The values travel in a bundle, so an event
 * can be handed back in an activity result.
 */
public class SCBaseControllerEvent implements Parcelable {
	
	private final SCControllerEventType _eventType;
	private final Bundle _data;
	
	public SCBaseControllerEvent(SCControllerEventType eventType) {
		_eventType = eventType;
		_data = new Bundle();
	}
	
	protected SCBaseControllerEvent(Parcel in) {
		// valueOf throws IllegalArgumentException if the parceled name matches no constant.
		_eventType = SCControllerEventType.valueOf(in.readString());
		// Uses the runtime class's loader so that parcelables stored by subclasses, such as a
		// location or a group, can be rebuilt.
		_data = in.readBundle(getClass().getClassLoader());
	}

	public SCControllerEventType getEventType() {
		return _eventType;
	}
	
	public Bundle getData() {
		return _data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_eventType.name());
		dest.writeBundle(_data);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + _eventType + ", " + _data + "}";
	}

	/**
	 * This CREATOR always builds a plain SCBaseControllerEvent, so a subclass needs its own
	 * CREATOR and Parcel constructor to be read back as its own type.
	 */
	public static final Creator<SCBaseControllerEvent> CREATOR = new Creator<SCBaseControllerEvent>() {
		@Override
		public SCBaseControllerEvent createFromParcel(Parcel in) {
			return new SCBaseControllerEvent(in);
		}

		@Override
		public SCBaseControllerEvent[] newArray(int size) {
			return new SCBaseControllerEvent[size];
		}
	};
}
