/*
 * Adds a user id to the base notification. The id is written to a Parcel after the base fields and
 * read back from the same position. It is resolved to a display name through the SDK's contact
 * resolver.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.os.Parcel;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.core.C2CallSdk;

public abstract class SCBaseFriendNotification extends SCBaseNotification {
	
	private String _uid;
	
	/**
	 * Leaves both the type and the uid null.
	 */
	public SCBaseFriendNotification(){
		this(null, SCEventSource.UNSPECIFIED);
	}
	
	public SCBaseFriendNotification(NotificationType type, SCEventSource source){
		this(type, null, source);
	}

	public SCBaseFriendNotification(NotificationType type, String uid, SCEventSource source){
		super(type, source);
		_uid = uid;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(getUid());
	}

	protected void readFromParcel(Parcel source){
		super.readFromParcel(source);
		setUid(source.readString());
	}
	
	
	public String getUid() {
		return _uid;
	}

	public void setUid(String u) {
		this._uid = u;
	}

	/**
	 * A null or empty uid returns null without calling the resolver.
	 */
	public String getDisplayName(){
		return StringExtra.isNullOrEmpty(_uid) ? null: C2CallSdk.contactResolver().getDisplayNameByUserid(_uid, true); 
	}
	
	@Override
	public String toString() {
		return getClass().getName() + "{" +
				"_uid='" + _uid + '\'' +
				"} " + super.toString();
	}

}
