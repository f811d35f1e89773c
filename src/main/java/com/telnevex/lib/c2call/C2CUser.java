/*
 * Models a user parsed from an XML element. The constructor copies the first matching descendant
 * of each single-valued tag, gathers all Phone elements into a type-keyed map, and sets the
 * registered and online flags. Accessors then expose the fields, and getDisplayName and getPhone
 * derive values from them.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;

import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class C2CUser {
	protected String userid = null;
	protected String name = null;
	protected String firstName = null;
	/**
	 * The default true survives only the no-argument constructor; parsing always overwrites it
	 * from the presence of an Online element.
	 */
	protected boolean online = true;
	protected String imageUrl = null;
	protected String email = null;
	protected boolean registered = false;
	
	protected TreeMap<String, String> numbers = new TreeMap<String, String>(); 
	
	public C2CUser() {
		
	}

	public C2CUser(Element e) {
		// Userid
		NodeList nl = e.getElementsByTagName("Userid");
		if(nl != null && 0 < nl.getLength()) {
			userid = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}
	
		// Name
		nl = e.getElementsByTagName("Name");
		if(nl != null && 0 < nl.getLength()) {
			name = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}

		// Firstname
		nl = e.getElementsByTagName("Firstname");
		if(nl != null && 0 < nl.getLength()) {
			firstName = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}
		
		// EMail
		nl = e.getElementsByTagName("EMail");
		if(nl != null && 0 < nl.getLength()) {
			email = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}

		// Registered
		nl = e.getElementsByTagName("Registered");
		// Registered turns true only for text equal to "true", ignoring case; an absent tag or
		// other text keeps it false.
		if(nl != null && 0 < nl.getLength()) {
			String val = XmlExtra.getElementText((Element)nl.item(0)).trim();
			if(val != null && val.equalsIgnoreCase("true")) {
				registered = true;
			}
		}
		
		// Phone
		nl = e.getElementsByTagName("Phone");
		// Every Phone element is stored under its numberType attribute; a repeated type keeps the
		// last number read.
		if(nl != null) {
			for(int i = 0; i < nl.getLength(); i++) {
				Element child = (Element)nl.item(i);
				String type = child.getAttribute("numberType");
				String val = XmlExtra.getElementText(child).trim();
				numbers.put(type, val);
			}
		}

		// Bild
		nl = e.getElementsByTagName("ImageSmall");
		if(nl != null && 0 < nl.getLength()) {
			imageUrl = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}

		// Online
		nl = e.getElementsByTagName("Online");
		// Any Online element counts, whatever its text; none means offline.
		if(nl != null && nl.getLength() > 0) {
			online = true;
		} else {
			online = false;
		}
	
	}
	
	public String getUserid() {
		return userid;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public boolean isOnline() {
		return online;
	}
	
	public void setOnline(boolean online) {
		this.online = online;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getDisplayName() {
		String result = getEmail();
		if(getName() != null) {
			String firstName = getName(); 
			String lastName = getFirstName();
			if(lastName != null) result = lastName + " " + firstName;
			else result = firstName + " (" + getEmail() + ")";
		}
		
		return result;
	}

	/**
	 * Returns null for a type that no Phone element carried.
	 */
	public String getPhone(String type) {
		return numbers.get(type); 
	}
	
	public boolean hasPhone() {
		return numbers.size() > 0;
	}

	public boolean isRegistered() {
		return registered;
	}


}
