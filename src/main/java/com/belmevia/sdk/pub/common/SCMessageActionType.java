/*
 * Maps message actions to an int code and, for most of them, a string token, and parses either
 * form back. Input that matches nothing gives None.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.lib.xml.StringExtra;

/**
 * Enum to distinguish different message actions.
 * <br/><br/>
 * <b>ATTENTION:</b><br/>
 * If the parsed string does not match any of the available enums then the type will be {@link SCMessageActionType#None}.
 */
public enum SCMessageActionType
{
    /**
     * None, SMS and TempUpload have no string token: create(String) never matches them and
     * toString returns null for them.
     */
    None(0, null),
    SMS(1, null),
    TempUpload(2, null),
    GetDid(1001, "GETDID"),
    WebOfferwall(1002, "WEBOFFERWALL"),
    LocalOfferwall(1003, "LOCALOFFERWALL"),
    InviteAddressBook(1004, "INVITEADDRESSBOOK"),
    InviteSms(1005, "INVITESMS"),
    Update(1009, "UPDATE"),
    ConfirmEmail(1006, "CONFIRMEMAIL"),
    StartCall(1007, "STARTCALL"),
    
    GCStartCall(1008,"C2GC_START");

    private int _intValue;
    private String _stringValue;
    
    private SCMessageActionType(int value, String sv){
        _intValue = value;
        _stringValue = sv;
    }
    /**
     * Cached once, because values() builds a new array on each call.
     */
    private static SCMessageActionType[] _values = values();
    public static SCMessageActionType create(int value){
        for(SCMessageActionType t : _values){
            // The first constant with that code wins, and any unknown code, such as 42, returns
            // None.
            if(t._intValue == value){
                return t;
            }
        }
        return SCMessageActionType.None;
    }

    public static SCMessageActionType create(String value){
        // Null or empty input skips the scan and returns None.
        if(!StringExtra.isNullOrEmpty(value)){
            for(SCMessageActionType t : _values){
                // Matching is exact and case-sensitive: "startcall" gives None, while "STARTCALL"
                // gives StartCall.
                if(t._stringValue != null && value.equals(t._stringValue))
                    return t;
            }
        }

        return SCMessageActionType.None;
    }
    
    public int value(){return _intValue;}
    
    public String toString(){
        return _stringValue;
    }

}
