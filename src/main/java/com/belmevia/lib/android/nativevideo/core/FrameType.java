/*
 * Maps frame type codes returned by NativeVideo.getLastEncodedFrameType to enum constants, with
 * None for unknown codes. toString renders each type as a one-character marker.
 */
package com.belmevia.lib.android.nativevideo.core;

public enum FrameType {
	None(-1),
	KeyFrame(0),
	IntermediateFrame(1),;
	
	private int _value=0;
	
	public int value(){
		return _value;
	}
	
	private FrameType(int value){
		_value = value;
	}
	
	/**
	 * Filled lazily on the first create call, so values() is copied once rather than per lookup.
	 */
	private static FrameType[] _values = null;
	
	public static FrameType create(int value){
		if (_values == null){
			_values = FrameType.values();
		}
		for (FrameType frameType : _values){
			if (value == frameType.value()){
				return frameType;
			}
		}
		return FrameType.None;
	}
	
	@Override
	public String toString() {
		// Prints K for a key frame, a dot for an intermediate frame and x for None.
		switch (this) {
			case IntermediateFrame:
				return ".";
			case KeyFrame:
				return "K";
			default:
				return "x";
		}
	}
}
