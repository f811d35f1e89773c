/*
 * Event kinds for calls and messages in either direction, each tied to the string that create maps
 * back to the constant. isCall and isIncoming group the kinds by type and direction.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.lib.xml.StringExtra;

public enum SCBoardEventType{
	None			(null),
	MessageIn 		("MessageIn"), 
	MessageOut 		("MessageOut"),
	CallIn 			("CallIn"), 
	CallOut 		("CallOut");
	
	private String _value;
	
	SCBoardEventType(String value) {
		this._value = value;
	}
	
	public String value() {
		return _value;
	}
	
    /**
     * Null or empty input gives null. None is never returned, because its value is null.
     */
    public static SCBoardEventType create(String value) {
    	SCBoardEventType ret = null;
    	if(__values == null)
    		__values = values();
    	
    	if(StringExtra.isNullOrEmpty(value))
    		return ret;
    	
    	for(SCBoardEventType v : __values) {
    		if(value.equals(v.value()))
    			return v;
    	}
    	return ret;
    }

    private static SCBoardEventType __values[];

    public boolean isCall() {
    	return (this == CallIn || this  == CallOut);
    }
    
    public boolean isIncoming() {
    	return (this == CallIn || this == MessageIn);
    }
	
	@Override
	public String toString() {
		return _value;
	}
}
