/*
 * Names the phone number kinds with a sort order and a token. It converts from tokens, orders and
 * Android contact phone types. It can produce either the raw token or a localized label.
 */
package com.belmevia.sdk.pub.common;

import android.content.Context;
import android.provider.ContactsContract;

import com.belmevia.sdk.R;

public enum SCPhoneNumberType {
	None(-1, null),
	Work(0, "NT_WORK"),
	Mobile(1, "NT_MOBILE"),
	Home(2, "NT_HOME"),
	Other(3, "NT_OTHER");
	
	private int 	_order;
	private String	_value;
	
	private SCPhoneNumberType(int order, String value){
		_order = order;
		_value = value;
	}
	
	public int order(){
		return _order;
	}
	
	/**
	 * Exact, case-sensitive token match; null or unknown tokens give None.
	 */
	public static SCPhoneNumberType create(String numberType){
		if(numberType != null){
			for(SCPhoneNumberType t : SCPhoneNumberType.values()){
				if(numberType.equals(t._value))
					return t;
			}
			return None;
		}
		else
			return None;
	}
	
	/**
	 * Order -1 maps to None; any other unmatched order also falls back to None.
	 */
	public static SCPhoneNumberType create(int order){
		for(SCPhoneNumberType t : SCPhoneNumberType.values()){
			if(t._order == order)
				return t;
		}
		return None;
	}
	
	public static SCPhoneNumberType fromContactsContract(int contactsType){
		// Contact types other than work, mobile and home, custom ones included, become Other.
		SCPhoneNumberType result = Other;
		
		switch(contactsType){
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: result = Work; break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: result = Mobile; break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: result = Home; break;
		}
		
		return result;
	}
	
	@Override
	public String toString(){
		// Returns the raw token, which is null for None.
		return _value;
	}
	
	public String toString(Context context){
		String result = null;
		try {
			// None takes the default branch and yields "-".
			switch(this){
			case Work: result = context.getString(R.string.sc_std_label_phone_work); break;
			case Mobile: result = context.getString(R.string.sc_std_label_phone_mobile); break;
			case Home: result = context.getString(R.string.sc_std_label_phone_home); break;
			case Other: result = context.getString(R.string.sc_std_label_phone_other); break;
			default: result = "-";
			}			
		} catch (Exception e) {
			e.printStackTrace();
			result = toString();
		}

		
		return result;
	}
}
