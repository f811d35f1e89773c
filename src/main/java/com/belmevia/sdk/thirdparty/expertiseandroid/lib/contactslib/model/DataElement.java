package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

/**
 * Represents a piece of data in the Android Contacts provider storage.
 */
public abstract class DataElement {
	
	/**
	 * Only getProperty answers for _id; setProperty does not handle this key and returns false for
	 * it.
	 */
	public static final String _ID = "_id";
	public static final String PC_ID = "contact_id";
	public static final String MIMETYPE = "mimetype";
	
	/**
	 * Every getDataColumns array has this length; slots a subclass does not fill stay null.
	 */
	public static final int DATA_COLUMNS = 15;
	
	/**
	 * Elements built with the new... factories keep 0 here until a stored row id is assigned.
	 */
	public long id; // 0 if not valid
	public long personContactId;
	public String mimetype;
	
	public DataElement(long personContactId, String mimetype) {
		this.personContactId = personContactId;
		this.mimetype = mimetype;
	}
	
	/**
	 * Sets a new personContactId for this DataElement.
	 * 
	 * @param newPersonContactId the new personContactId
	 */
	public void setNewPersonContactId(long newPersonContactId) {
		this.personContactId = newPersonContactId;
	}
	
	/**
	 * Sets a property of the DataElement. The String arguments are
	 * parsed as needed.
	 * 
	 * @param property the property to set
	 * @param value the value to assign to the property
	 * 
	 * @return true if the property could be set, false otherwise
	 */
	public boolean setProperty(String property, String value) {
		// The property must not be null, since equals is called on it.
		if(property.equals(MIMETYPE)) {
			mimetype = value;
		}
		else if(property.equals(PC_ID)) {
			// Throws NumberFormatException if the value is not a decimal long, including when it
			// is null.
			personContactId = new Long(value);
		}
		else {
			return false;
		}
		return true;		
	}

	/**
	 * Returns the value of a property, as a String.
	 * 
	 * @param property the property whose value to retrieve
	 * @return the value of the property, or null if the property doesn't exist
	 */
	public String getProperty(String property) {
		if(property.equals(MIMETYPE)) {
			return mimetype;
		}
		if(property.equals(PC_ID)) {
			return String.valueOf(personContactId);
		}
		if(property.equals(_ID)) {
			return String.valueOf(id);
		}

		return null;
	}

	/**
	 * Returns an array of Strings representing the DataElement, that can
	 * be put in a raw-level Data table.
	 * 
	 * @return an array of Strings representing the DataElement
	 */
	public abstract String[] getDataColumns();
}
