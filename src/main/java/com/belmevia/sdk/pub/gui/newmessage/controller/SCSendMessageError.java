/*
 * Integer error codes for sending a message; NONE is 0 and UNKNOWN sits apart at 100.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

public class SCSendMessageError {
	
	public static final int NONE = 0;
	
	public static final int INSUFFICIENT_CREDIT = 1;
	
	public static final int INVALID_INPUT = 2;
	
	public static final int UNKNOWN = 100;
}
