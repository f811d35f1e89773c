package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

public class SCOpenBoardEvent extends SCBaseControllerEvent {

	public SCOpenBoardEvent(String userid) {
		super(SCControllerEventType.OpenBoard);
		getData().putString("userid", userid);
	}

	protected SCOpenBoardEvent(Parcel in) {
		super(in);
	}

	public String getUserid() {
		return getData().getString("userid");
	}

	public static final Creator<SCOpenBoardEvent> CREATOR = new Creator<SCOpenBoardEvent>() {
		@Override
		public SCOpenBoardEvent createFromParcel(Parcel in) {
			return new SCOpenBoardEvent(in);
		}

		@Override
		public SCOpenBoardEvent[] newArray(int size) {
			return new SCOpenBoardEvent[size];
		}
	};
}
