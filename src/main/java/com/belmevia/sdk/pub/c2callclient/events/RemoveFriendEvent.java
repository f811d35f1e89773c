/*
 * Names a user id to remove as a RemoveFriend event from the app, with a flag for refreshing the
 * friends list afterwards.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class RemoveFriendEvent extends SCEvent {
	private String _userid;
	/**
	 * The constructor always overwrites this initial true, and the one-argument form passes false.
	 */
	private boolean _refreshFriends = true;

	public RemoveFriendEvent(String userid) {
		this(userid, false);
	}
	
	public RemoveFriendEvent(String userid, boolean refreshFriends) {
		super(C2CallEventType.RemoveFriend, SCEventSource.APP);
		setUserid(userid);
		setRefreshFriends(refreshFriends);
	}

	
	public String getUserid() {
		return _userid;
	}

	public void setUserid(String contact) {
		_userid = contact;
	}
	
	public boolean getRefreshFriends() {
		return _refreshFriends;
	}

	public void setRefreshFriends(boolean refresh) {
		_refreshFriends = refresh;
	}
}
