/*
 * Download lifecycle states, each carrying an int code from -1 for None to 4 for Error, read
 * through value().
 */
package com.belmevia.sdk.pub.richmessage;

public enum SCDownloadState {

	None(-1),
	Started(0),
	Pending(1),
	Stopped(2),
	Finished(3),
	Error(4);
	
	private final int _value;
	
	public int value(){ return _value;}
	
	
	private SCDownloadState(int value){
		_value = value;
	}
}
