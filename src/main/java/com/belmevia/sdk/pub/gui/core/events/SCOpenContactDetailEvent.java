package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

public class SCOpenContactDetailEvent extends SCBaseControllerEvent {

	public SCOpenContactDetailEvent(String id, int contactType) {
		super(SCControllerEventType.OpenContactDetail);
		getData().putString("id", id);
		getData().putInt("contactType", contactType);
	}

	protected SCOpenContactDetailEvent(Parcel in) {
		super(in);
	}

	public String getId() {
		return getData().getString("id");
	}

	public int getContactType() {
		return getData().getInt("contactType");
	}

	public static final Creator<SCOpenContactDetailEvent> CREATOR = new Creator<SCOpenContactDetailEvent>() {
		@Override
		public SCOpenContactDetailEvent createFromParcel(Parcel in) {
			return new SCOpenContactDetailEvent(in);
		}

		@Override
		public SCOpenContactDetailEvent[] newArray(int size) {
			return new SCOpenContactDetailEvent[size];
		}
	};
}
