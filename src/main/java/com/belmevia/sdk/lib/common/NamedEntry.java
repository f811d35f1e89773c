package com.belmevia.sdk.lib.common;

import com.belmevia.sdk.lib.common.aidl.IOpenInvite;
import com.belmevia.sdk.lib.contact2.StringExtra2;

public  class NamedEntry extends IOpenInvite.Stub implements Comparable {
	private String first;
	private String second;
	private String third;
	private String fourth;
	private String fifth;

////////////////////////////////
//Comparable 
////////////////////////////////
	@Override
	public int compareTo(Object object) {
		NamedEntry other = (NamedEntry)object;
		return compareNames(other);
	}
////////////////////////////////
//Public Methods 
////////////////////////////////
	
	public NamedEntry() {
		
	}
	
	public NamedEntry(String first, String second, String third, String fourth, String fifth) {
		setFirst(first);
		setSecond(second);
		setThird(third);
		setFourth(fourth);
		setFifth(fifth);
	}
	
	public void setFirst(String first) {
		this.first = first;
	}

	public String getFirst() {
		return first;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getSecond() {
		return second;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public String getThird() {
		return third;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

	public String getFourth() {
		return fourth;
	}

	public void setFifth(String fifth) {
		this.fifth = fifth;
	}

	public String displayName() {
		String displayName = StringExtra2.nullToEmpty(getSecond()) + " " + StringExtra2.nullToEmpty(getThird());
		displayName = displayName.trim();
		if (StringExtra2.isEmpty(displayName)) {
			displayName = StringExtra2.nullToEmpty(getFourth());
		}
		assert(!StringExtra2.isEmpty(displayName));
		return displayName;
	}
	
	public int compareNames(NamedEntry other) {
		return displayName().compareTo(other.displayName());
	}
}
