/*
 * Event carrying the user id of the board to open, stored under "userid".
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCOpenBoardEvent extends SCBaseControllerEvent {

	public SCOpenBoardEvent(String userid) {
		super(SCControllerEventType.OpenBoard);
		getData().putString("userid", userid);
	}

	public String getUserid() {
		return getData().getString("userid");
	}
}
