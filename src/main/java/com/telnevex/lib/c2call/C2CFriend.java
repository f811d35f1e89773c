/*
 * Models a friend built from an XML element. The Element constructor copies the first matching
 * descendant of each single-valued tag, collects every Phone element into a type-keyed map, and
 * derives the online and confirmed flags. Getters and setters expose those fields, while
 * getDisplayName and getPhone compute views over the parsed values.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;

import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class C2CFriend {
	protected String userid = null;
	protected String name = null;
	protected String firstName = null;
	/**
	 * Stays true only with the no-argument constructor; the Element constructor always overwrites
	 * it.
	 */
	protected boolean online = true;
	protected String imageUrl = null;
	protected String email = null;
	protected boolean confirmedToUser = false;
	protected String street = null;
	protected String zipCode = null;
	protected String country = null;
	protected String city = null;
	
	/**
	 * Maps each phone's numberType attribute to its trimmed text, kept sorted by type.
	 */
	protected TreeMap<String, String> numbers = new TreeMap<String, String>(); 
	
	public C2CFriend() {
		
	}

	public C2CFriend(Element e) {
		// Userid
		NodeList nl = e.getElementsByTagName("Userid");
		if(nl != null && 0 < nl.getLength()) {
			userid = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}
		
		// ConfirmedToUser
		nl = e.getElementsByTagName("ConfirmedToUser");
		// Only text equal to "true", ignoring case, sets the flag; a missing tag or any other text
		// leaves it false.
		if(nl != null && 0 < nl.getLength() && XmlExtra.getElementText((Element)nl.item(0)).trim().equalsIgnoreCase("true"))
		{
			setConfirmedToUser(true);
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
		
		// Street
		nl = e.getElementsByTagName("Street");
		if(nl != null && 0 < nl.getLength()) {
			street = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}
		
		// ZipCode
		nl = e.getElementsByTagName("ZipCode");
		if(nl != null && 0 < nl.getLength()) {
			zipCode = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}
		
		// City
		nl = e.getElementsByTagName("City");
		if(nl != null && 0 < nl.getLength()) {
			city = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}
		
		// Country
		nl = e.getElementsByTagName("Country");
		if(nl != null && 0 < nl.getLength()) {
			country = XmlExtra.getElementText((Element)nl.item(0)).trim();
		}
		
		// EMail
			nl = e.getElementsByTagName("EMail");
			if(nl != null && 0 < nl.getLength()) {
				email = XmlExtra.getElementText((Element)nl.item(0)).trim();
			}
		
		// Phone
		nl = e.getElementsByTagName("Phone");
		// All Phone elements are read in document order, so a later number with the same type
		// replaces an earlier one.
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
		// Presence alone decides: an Online element with any content, even "false", marks the
		// friend online, and its absence sets the flag to false.
		if(nl != null && nl.getLength() > 0) {
			online = true;
		} else {
			online = false;
		}
	
	}
	
	public String getCity() {
		return city;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getStreet() {
		return street;
	}
	
	public String getZipCode() {
		return zipCode;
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

	public String getPhone(String type) {
		return numbers.get(type); 
	}
	
	/**
	 * True when the Element constructor stored at least one phone; nothing else in the class adds
	 * numbers.
	 */
	public boolean hasPhone() {
		return numbers.size() > 0;
	}

	public void setConfirmedToUser(boolean confirmedToUser) {
		this.confirmedToUser = confirmedToUser;
	}

	public boolean isConfirmedToUser() {
		return confirmedToUser;
	}

}
