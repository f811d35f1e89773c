/*
 * Missed-call notification that adds no fields of its own, so its parcel holds only the type and
 * source ordinals and the user id.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.os.Parcel;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCMissedCallNotification extends SCBaseFriendNotification {
	public static final Creator<SCMissedCallNotification> CREATOR = new Creator<SCMissedCallNotification>() {

		@Override
		public SCMissedCallNotification createFromParcel(Parcel source) {
			return new SCMissedCallNotification(source);
		}

		@Override
		public SCMissedCallNotification[] newArray(int size) {
			return new SCMissedCallNotification[size];
		}
	};


	/**
	 * Yields a notification with a null uid and an UNSPECIFIED source.
	 */
	protected SCMissedCallNotification(){
		this(null, SCEventSource.UNSPECIFIED);
	}

	public SCMissedCallNotification(String uid, SCEventSource source){
		super(NotificationType.MissedCall, uid, source);
	}




	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Reads back exactly what writeToParcel wrote, through the inherited readFromParcel; CREATOR
	 * builds instances through this constructor.
	 */
	protected SCMissedCallNotification(Parcel source){
		super.readFromParcel(source);
	}
}
