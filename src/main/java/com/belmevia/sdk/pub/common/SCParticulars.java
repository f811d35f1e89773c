/*
 * Holds a contact's personal details: names, email, four phone numbers and an address. The class
 * can be exposed through a binder stub. Each field has its own plain getter and setter. A copy
 * constructor duplicates the address object. Comparison and text output both use the names.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.common.aidl.IParticulars;

public class SCParticulars
	extends IParticulars.Stub
	implements Comparable<SCParticulars>
{		
	private String _firstName;
	private String _lastName;
	private String _email;	
	private String _phoneHome;
	private String _phoneWork;
	private String _phoneMobile;
	private String _phoneOther;
	private Address _address;
	
	/**
	 * The address starts as an empty Address while every string field stays null.
	 */
	public SCParticulars(){
		_address = new Address();
	}
	
	/**
	 * All fields go through their setters; the assert on address runs only when assertions are
	 * enabled.
	 */
	public SCParticulars(String firstName, String lastName, Address address, String email,
						String phoneHome, String phoneWork, String phoneMobile, String phoneOther)
	{
		assert address != null; 
		setFirstName(firstName);
		setLastName(lastName);
		setAddress(address);
		setEmail(email);
		setPhoneHome(phoneHome);
		setPhoneWork(phoneWork);
		setPhoneMobile(phoneMobile);
		setPhoneOther(phoneOther);
	}
	
	/**
	 * Wraps the source's address in a new Address, so the copy does not share that object with the
	 * source. The strings are passed on as they are.
	 */
	public SCParticulars(SCParticulars source){
		this(source.getFirstName(), source.getLastName(), 
				new Address(source.getAddress()), source.getEmail(),
				source.getPhoneHome(), source.getPhoneWork(), source.getPhoneMobile(), source.getPhoneOther());
	}
	
	public void setFirstName(String firstName){
		this._firstName = firstName;
	}
	
	public String getFirstName(){
		return this._firstName;
	}
	
	public void setLastName(String lastName){
		this._lastName = lastName;
	}
	
	public String getLastName(){
		return this._lastName;
	}
	
	public void setAddress(Address address){
		this._address = address;
	}
	
	public Address getAddress(){
		return this._address;
	}	

	public void setEmail(String email){
		this._email = email;
	}
	
	public String getEmail(){
		return this._email;
	}
	
	public void setPhoneHome(String phone){
		this._phoneHome = phone;
	}
	
	public String getPhoneHome(){
		return this._phoneHome;
	}
	
	public void setPhoneWork(String phone){
		this._phoneWork = phone;
	}
	
	public String getPhoneWork(){
		return this._phoneWork;
	}
	
	public void setPhoneMobile(String phone){
		this._phoneMobile = phone;
	}
	
	public String getPhoneMobile(){
		return this._phoneMobile;
	}	
	
	public void setPhoneOther(String phone){
		this._phoneOther = phone;
	}
	
	public String getPhoneOther(){
		return this._phoneOther;
	}
	
	public String getFullName(){
		// Null name parts print as "null", for example "Ann null".
		return _firstName + " " + _lastName;
	}

	@Override
	public int compareTo(SCParticulars another) {
		// The names are joined with no separator, so "Ann"+"Lee" and "An"+"nLee" compare equal. A
		// null argument throws NullPointerException.
		return (getFirstName() + getLastName()).compareTo(another.getFirstName() + another.getLastName());
	}
	
	@Override
	public String toString(){
		return getFullName();
	}
	
	@Override
	public boolean equals(Object o){
		boolean result = false;
		
		if(o instanceof SCParticulars){
			final SCParticulars p = (SCParticulars)o;
			// Each field of this object is dereferenced, so a null field here throws
			// NullPointerException, while null fields in o just make the result false.
			result = getFirstName().equals(p.getFirstName()) &&
					 getLastName().equals(p.getLastName()) &&
					 getAddress().equals(p.getAddress()) &&
					 getEmail().equals(p.getEmail()) &&
					 getPhoneHome().equals(p.getPhoneHome()) &&
					 getPhoneWork().equals(p.getPhoneWork()) &&
					 getPhoneMobile().equals(p.getPhoneMobile()) &&
					 getPhoneOther().equals(p.getPhoneOther());
					 
		}
		
		return result;
	}
}
