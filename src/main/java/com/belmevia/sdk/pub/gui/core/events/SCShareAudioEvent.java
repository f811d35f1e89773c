/*
 * Carries the audio file string to share under "file". Its own CREATOR and Parcel constructor let
 * it come back from a parcel as this type.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

public class SCShareAudioEvent extends SCBaseControllerEvent {

	public SCShareAudioEvent(String file) {
		super(SCControllerEventType.ShareAudio);
		getData().putString("file", file);
	}

	/**
	 * The bundle read from the parcel already holds "file", so nothing more is read here.
	 */
	protected SCShareAudioEvent(Parcel in) {
		super(in);
	}

	public String getFile() {
		return getData().getString("file");
	}

	public static final Creator<SCShareAudioEvent> CREATOR = new Creator<SCShareAudioEvent>() {
		@Override
		public SCShareAudioEvent createFromParcel(Parcel in) {
			return new SCShareAudioEvent(in);
		}

		@Override
		public SCShareAudioEvent[] newArray(int size) {
			return new SCShareAudioEvent[size];
		}
	};
}
