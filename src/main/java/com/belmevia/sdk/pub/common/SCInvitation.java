/*
 * Holds an invitation to a person: first name, last name, email and an optional message. It can be
 * passed across processes both as a binder stub and as a Parcelable. It can also render itself as
 * an XML command. The display name falls back from the person's name to the email. That name also
 * sets the sort order. The name and email fields are fixed at construction, and only the message
 * can change.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belmevia.sdk.lib.common.aidl.IInvitation;
import com.belmevia.sdk.lib.contact2.StringExtra2;

public class SCInvitation extends IInvitation.Stub
implements Parcelable,
Comparable<SCInvitation>{
	private final String _firstName;
	private final String _lastName;
	private final String _email;
	
	private String _message;
	
	/**
	 * Same as the four-argument form with a null message, which toXml then leaves out.
	 */
	public SCInvitation(String firstname, String lastname, String email){
		this._firstName = firstname;
		this._lastName = lastname;
		this._email = email;
		this._message = null;
	}
	
	public SCInvitation(String firstname, String lastname, String email, String message){
		this._firstName = firstname;
		this._lastName = lastname;
		this._email = email;
		this._message = message;
	}
	/**
	 * @return the firstname
	 */
	public String getFirstName() {
		return _firstName;
	}
	/**
	 * @return the lastname
	 */
	public String getLastName() {
		return _lastName;
	}
	
	/**
	 * @return the email
	 */
	public String getEmail() {
		return _email;
	}
	
	

	/**
	 * @return the message
	 */
	public String getMessage() {
		return _message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this._message = message;
	}

	/**
	 * @return Firstname + Lastname or if no Firstname and Lastname is set E-Mail
	 */
	public String getName(){
		// The space sits between the two parts and trim removes it when one side is missing: first
		// null and last "Smith" gives "Smith", and both missing gives "".
		String name = (StringExtra2.nullToEmpty(getFirstName()) + " " + StringExtra2.nullToEmpty(getLastName())).trim();
		
		if(StringExtra2.isEmpty(name)){
			name = StringExtra2.nullToEmpty(getEmail());
		}
		// Only checked when assertions are enabled; otherwise an empty name with no email returns
		// "".
		assert !StringExtra2.isEmpty(name); 
		
		return name;
	}
	
	/**
	 * Writes only the non-empty fields, in a fixed tag order. Values are inserted with
	 * markup characters escaped.
	 */
	public String toXml(){
		String xml = "<CMDInvite>";
		// This branch assigns instead of appending, which is correct only because xml holds just
		// the opening tag so far. For example, first name "A&B", email "x" and nothing else give
		// <CMDInvite><Firstname>A&amp;B</Firstname><EMail>x</EMail></CMDInvite>.
		if(_firstName != null && !_firstName.equals(""))
			xml = "<CMDInvite><Firstname>" + TextUtils.htmlEncode(_firstName) + "</Firstname>";
		
		if(_lastName != null && !_lastName.equals(""))
			xml += "<Lastname>" + TextUtils.htmlEncode(_lastName) + "</Lastname>";
		
		if(_email != null && !_email.equals(""))
			xml += "<EMail>" + TextUtils.htmlEncode(_email) + "</EMail>";
		if(_message != null && !_message.equals(""))
			xml += "<Comment>" + TextUtils.htmlEncode(_message) + "</Comment>";
		
		// Every field empty still gives a well-formed <CMDInvite></CMDInvite>.
		xml += "</CMDInvite>";
		
		return xml;
	}
	
	public String getNameOrEmail() {
		// Builds the name the same way as getName: first and last name joined and trimmed,
		// otherwise the email.
		String name = (StringExtra2.nullToEmpty(getFirstName()) + " " + StringExtra2.nullToEmpty(getLastName())).trim();
		
		if(StringExtra2.isEmpty(name)){
			name = StringExtra2.nullToEmpty(getEmail());
		}
		assert !StringExtra2.isEmpty(name); 
		
		return name;
	}

	@Override
	public int compareTo(SCInvitation another) {
		// Sorts by the same name or email shown to users; a null argument throws
		// NullPointerException.
		return getNameOrEmail().compareTo(another.getNameOrEmail());
	}

	/**
	 * Reads the four strings in exactly the order writeToParcel writes them.
	 */
	protected SCInvitation(Parcel in) {
		_firstName = in.readString();
		_lastName = in.readString();
		_email = in.readString();
		_message = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_firstName);
		dest.writeString(_lastName);
		dest.writeString(_email);
		dest.writeString(_message);
	}

	public static final Parcelable.Creator<SCInvitation> CREATOR = new Parcelable.Creator<SCInvitation>() {
		@Override
		public SCInvitation createFromParcel(Parcel in) {
			return new SCInvitation(in);
		}

		@Override
		public SCInvitation[] newArray(int size) {
			return new SCInvitation[size];
		}
	};
}
