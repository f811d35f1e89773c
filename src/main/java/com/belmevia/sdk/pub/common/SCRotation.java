/*
 * Represents the four quarter-turn orientations, indexed 0 to 3, and converts between those
 * indexes and degrees. Rotation arithmetic works on the index modulo 4.
 */
package com.belmevia.sdk.pub.common;

public enum SCRotation {
	Rotation_0(0),
	Rotation_90(1),
	Rotation_180(2),
	Rotation_270(3);
	
	private int _value;
	
	/**
	 * Any value outside 0 to 3 gives null.
	 */
	public static SCRotation create(int value){
		SCRotation result = null;
		switch(value){
		case 0:result = Rotation_0; break;
		case 1:result = Rotation_90; break;
		case 2:result = Rotation_180; break;
		case 3:result = Rotation_270; break;
		}
		
		return result;
	}
	
	public int value(){
		return _value;
	}
	
	public boolean isPortrait(){
		return (this == Rotation_0 || this == Rotation_180);
	}
	
	private SCRotation(int value){
		_value = value;
	}
	
	/**
	 * The double modulo keeps negative steps in range: Rotation_0.rotate(-1) computes (-1 % 4 + 4)
	 * % 4 = 3, giving Rotation_270.
	 */
	public SCRotation rotate(int steps){
		return create(((_value + steps) % 4 + 4) % 4);
	}
	
	public SCRotation clockwise(){
		return create((_value + 1) % 4);
	}
	
	public SCRotation counterClockwise(){
		return create((_value + 4 - 1) % 4);
	}
	
	public int asInt(){
		int result = 0;
		
		switch(this){
		case Rotation_0: result = 0; break;
		case Rotation_90: result = 90; break;
		case Rotation_180: result = 180; break;
		case Rotation_270: result = 270; break;
		default: throw new IllegalStateException("Unknown Rotation!");		
		}
		
		return result;
	}
	
	/**
	 * Accepts 360 as another form of 0; any other value, such as 450 or -90, throws.
	 */
	public static SCRotation fromInt(int value){
		SCRotation result = null;
		
		switch(value){
		case 0: result = Rotation_0; break;
		case 90: result = Rotation_90; break;
		case 180: result = Rotation_180; break;
		case 270: result = Rotation_270; break;
		case 360: result = Rotation_0; break;
		default:
			throw new IllegalStateException(value + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
		}
		
		return result;
	}
}
