/*
 * Reports a status change as a NotifyStatusChanged event from the app, made of an integer status
 * type and a Properties bag. The two factories build the common cases, each with status type 0 and
 * KEY_STATUS set to ONLINE or OFFLINE.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.Properties;

public class NotifyStatusChangeEvent extends SCEvent {
	public static String STATUS_ONLINE = "ONLINE";
	public static String STATUS_OFFLINE = "OFFLINE";
	public static String KEY_STATUS = "STATUS";
	
	private int _statusType;
	private Properties _details;
	
	public static NotifyStatusChangeEvent createOfflineEvent() {
		// A fresh Properties object is built on each call, so editing one event's details leaves
		// other events unaffected.
		final Properties p = new Properties();
		p.setProperty(KEY_STATUS, STATUS_OFFLINE);
		return new NotifyStatusChangeEvent(0, p);
	}

	public static NotifyStatusChangeEvent createOnlineEvent() {
		final Properties p = new Properties();
		p.setProperty(KEY_STATUS, STATUS_ONLINE);
		return new NotifyStatusChangeEvent(0, p);
	}

	
	public NotifyStatusChangeEvent(int statusType, Properties details) {
		super(C2CallEventType.NotifyStatusChanged, SCEventSource.APP);
		_statusType = statusType;
		_details = details;
	}
	

	public void setStatusType(int statusType) {
		_statusType = statusType;
	}
	
	public int getStatusType() {
		return _statusType;
	}
	
	public void setDetails(Properties details) {
		_details = details;
	}
	
	public Properties getDetails() {
		return _details;
	}

}
