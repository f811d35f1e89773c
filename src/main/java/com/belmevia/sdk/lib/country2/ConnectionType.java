/*
 * Maps connection kinds between text labels and one-byte codes, with None returned for any label
 * or code that no other constant matches.
 */
package com.belmevia.sdk.lib.country2;

public enum ConnectionType {
	None(null, -1 ),
	Fix("FIX", 0),
	Mob("MOB", 1),
	Ip("IP", 2),
	Xpr("XPR", 3); 
	private byte value;
	private String label;

	public static ConnectionType fromLabel(String label) {
		for (ConnectionType it : values()) {
			// None is skipped because its null label would throw here; a null or unknown label
			// falls through to None.
			if(it != None && it.getLabel().equalsIgnoreCase(label))
				return it;
		}
		return None;
	}
	
	public static ConnectionType fromValue(int value) {
		for (ConnectionType it : values()) {
			// Both sides are masked to a byte, so 257 becomes 1 and matches Mob.
			if(it != None && it.getValue() == (byte)(0xFF & value))
				return it;
		}
		return None;
	}	


	ConnectionType(String label, int value) {
		this.value = (byte) (0xFF & value);
		this.label = label;
	}

	public byte getValue() {
		return value;
	}
	
	public String getLabel() {
		return label;
	}


}
