/*
 * Lists a user's online states with their numeric codes, and converts protocol integers and
 * booleans into them. It also groups states into availability checks and turns each state into a
 * localized label. The label comes from the SDK's context resources.
 */
package com.belmevia.sdk.pub.common;

import android.content.res.Resources;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;

/**
 * Enum for the online status of users
 */
public enum SCOnlineStatus {
	None(-1),
	Offline(0),
	Online(1),
	Forward(2),
	Invisible(3),
	Away(4),
	Busy(5),
	ActiveGroup(6),
	OnlineVideo(7),
	Push(8);

	private int _value;
	private SCOnlineStatus(int value){
		this._value = value;
	}

	/**
	 * A plain boolean only ever maps to Online or Offline.
	 */
	public static SCOnlineStatus create(boolean online){
		return online ? SCOnlineStatus.Online : SCOnlineStatus.Offline;
	}

	/**
	 * Maps a wire code to a state; every code outside 0–9, for example -1, gives None.
	 */
	public static SCOnlineStatus create(int value)
	{
		SCOnlineStatus status;

		switch(value)
		{
			case 0:
				status = SCOnlineStatus.Offline;
				break;
			case 1:
				status = SCOnlineStatus.Online;
				break;
			case 2:
				status = SCOnlineStatus.Forward;
				break;
			case 3:
				status = SCOnlineStatus.Invisible;
				break;
			case 4:
				status = SCOnlineStatus.Away;
				break;
			case 5:
				status = SCOnlineStatus.Busy;
				break;
			case 6:
				status = SCOnlineStatus.ActiveGroup;
				break;
			case 7:
				status = SCOnlineStatus.OnlineVideo;
				break;
			case 8:
				status = SCOnlineStatus.Push;
				break;
			case 9:
				// Code 9 is read as Online, so value() then returns 1 and the original 9 is not
				// kept.
				status =SCOnlineStatus.Online;
				break;
			default:
				status = SCOnlineStatus.None;
		}

		return status;
	}

	public static SCOnlineStatus defaultStatus(){
		return SCOnlineStatus.Offline;
	}
	
	public boolean isAvailable(){
		return 	this == SCOnlineStatus.Online ||
				this == SCOnlineStatus.OnlineVideo ||
				this == SCOnlineStatus.ActiveGroup ||
				this == SCOnlineStatus.OnlineVideo ||
				this == SCOnlineStatus.Forward;
	}
	
	public boolean isOnline(){
		// True for every state except Offline, including None and Invisible.
		return this != SCOnlineStatus.Offline;
	}
	
	public boolean isNotImplementedYet(){
		return 	this == SCOnlineStatus.Away ||
				this == SCOnlineStatus.Invisible;
	}
	
	public int value(){return _value;}
	
	public String toString(){
		// Needs the SDK instance to hold a context; it reads strings from that context's resources
		// on every call.
		Resources r = C2CallSdk.instance().getContext().getResources();
		String label = null;
		switch(this){
		case Offline: label = r.getString(R.string.sc_online_status_offline); break;
		case Online: label = r.getString(R.string.sc_online_status_online); break;
		case Forward: label = r.getString(R.string.sc_online_status_forward); break;
		case Invisible: label = r.getString(R.string.sc_online_status_invisible); break;
		case Away: label = r.getString(R.string.sc_online_status_away); break;
		case Busy: label = r.getString(R.string.sc_online_status_busy); break;
		case ActiveGroup: label = r.getString(R.string.sc_online_status_active_group); break;
		case OnlineVideo: label = r.getString(R.string.sc_online_status_online_video); break;
		case Push: label = r.getString(R.string.sc_online_status_push); break;
		case None:
		// None has no label, so callers get null instead of text.
		default: label = null; break;
		}
		
		return label;
	}
}
