/*
 * Root of the parcelable notification types, holding a NotificationType and an SCEventSource. The
 * subclasses shown call writeToParcel and readFromParcel here first and then append their own
 * fields.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public abstract class SCBaseNotification implements Parcelable {
	
	private NotificationType _type;
	private SCEventSource _source;
	
	public SCBaseNotification(NotificationType type, SCEventSource source){
		_type = type;
		_source = source;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		// Enums travel as ordinals, with -1 for null, so reordering or inserting constants in
		// either enum changes what older parcels decode to.
		dest.writeInt(getType() == null ? -1 : getType().ordinal());
		dest.writeInt(getSource() == null ? -1 : getSource().ordinal());
	}

	protected void readFromParcel(Parcel source){
		int id = source.readInt();
		// An ordinal beyond the enum's range throws ArrayIndexOutOfBoundsException.
		setType(id == -1 ? null : NotificationType.values()[id]);
		int idSrc = source.readInt();
		setSource(idSrc == -1 ? null : SCEventSource.values()[idSrc]);
	}
		
	public NotificationType getType() {
		return _type;
	}

	protected void setType(NotificationType type) {
		_type = type;
	}

	public SCEventSource getSource() {
		return _source;
	}
	
	public void setSource(SCEventSource source){
		_source = source;
	}
	
	
	@Override
	public String toString() {
		return getClass().getName() + "{" +
				"_source=" + _source +
				", _type=" + _type +
				'}';
	}
}
