package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

import com.belmevia.sdk.pub.common.SCFriendGroup;

public class SCOpenGroupDetailEvent extends SCBaseControllerEvent {

	public SCOpenGroupDetailEvent(SCFriendGroup group) {
		super(SCControllerEventType.OpenGroupDetail);
		getData().putParcelable("group", group);
	}

	protected SCOpenGroupDetailEvent(Parcel in) {
		super(in);
	}

	public SCFriendGroup getGroup() {
		return getData().getParcelable("group");
	}

	public static final Creator<SCOpenGroupDetailEvent> CREATOR = new Creator<SCOpenGroupDetailEvent>() {
		@Override
		public SCOpenGroupDetailEvent createFromParcel(Parcel in) {
			return new SCOpenGroupDetailEvent(in);
		}

		@Override
		public SCOpenGroupDetailEvent[] newArray(int size) {
			return new SCOpenGroupDetailEvent[size];
		}
	};
}
