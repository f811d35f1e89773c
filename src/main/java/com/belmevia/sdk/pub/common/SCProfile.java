package com.belmevia.sdk.pub.common;

import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.common.aidl.IProfile;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.XmlSerializer;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Defines an own user profile.
 */
@Root(name = "C2CallUser", strict = false)
@SuppressWarnings("serial")
public class SCProfile extends IProfile.Stub {
	
    /**
     * These names are the map keys and are written as the numberType attribute of each Phone
     * element. Changing them stops existing XML from matching.
     */
    private final static String NT_HOME = "NT_HOME";
    private final static String NT_MOBILE = "NT_MOBILE";
    private final static String NT_WORK = "NT_WORK";
    private final static String NT_OTHER = "NT_OTHER";
    
    /**
     * User data keys for the Base64 public key and for the id of the device that created it.
     */
    private final static String USERDATA_PUBLIC_KEY = "C2_PUBLIC_KEY";
    private final static String USERDATA_PUBLIC_KEY_DEVICE = "C2_PUBLIC_KEY_DEVICE";
    
    /**
     * Prefix of user data keys that hold extended own numbers. The rest of the key is the numeric
     * index read by getVerifiedNumbers.
     */
    private final static String USERDATA_OWN_NUMBER_EXT = "SCOwnNumberExt";
    /**
     * @param isVat
     * Set true if this user has been charged vat.
     */
    public void setVat(boolean isVat){
    	this._isVat = isVat;
    }
    
    /**
     * @return
     * Return true if this user has been charged vat.
     */
    public boolean isVat(){
    	return this._isVat;
    }
    
	/**
	 * @param credit
	 * Sets the current credit balance.
	 */
	public void setCredit(int credit){
		this._credit = credit;
	}
	
	/**
	 * @return
	 * Returns the current credit balance.
	 */
	public int getCredit(){
		return this._credit;
	}
	
	/**
	 * @param country
	 * Sets users IP country.
	 * This value indicates an initial IP to country mapping. The value
	 * must not neccessarily match the users profile country.
	 */
    public void setIpCountry(String country){
    	this._ipCountry = country;
    }
    
    /**
     * @return
     * Returns users IP country, see {@link #setIpCountry(String)}
     */
    public String getIpCountry(){
    	return this._ipCountry;
    }    

    /**
     * @param sid
     * Sets the current sessionId.
     */
    public void setSessionId(String sid){
    	this._sessionId = sid;
    }
    
    /**
     * @return
     * Returns the current sessionId.
     */
    public String getSessionId(){
    	return this._sessionId;
    }
    
    /**
     * @param confirmed
     * Sets if the server considers the user confirmed.
     */
    public void setConfirmed(boolean confirmed){
    	this._confirmed = confirmed;
    }
    
    /**
     * @return
     * Returns if the user is confirmed.
     */
    public boolean isConfirmed(){
    	return this._confirmed;
    }
    
    
    /**
     * @param id
     * Sets the users user id.
     */
    public void setId(String id){
    	this._id = id;
    }
    
    /**
     * @return
     * Returns the user id.
     */
    public String getId(){
    	return this._id;
    }
    
    /**
     * @param cf
     * Sets the profiles call forward settings.
     */
    public void setCallForward(SCCallForward cf){
    	this._callForward = cf;
    }
    
    /**
     * @return
     * Returns the call forward settings.
     */
    public SCCallForward getCallForward(){
    	return this._callForward;
    }
    
    /**
     * @param firstName
     * Sets the users first name.
     */
    public void setFirstName(String firstName){
    	this._firstname = firstName;
    }
    
    /**
     * @return
     * Returns users first name.
     */
    public String getFirstName(){
    	return this._firstname;
    }

    /**
     * @param lastName
     * Sets the users last name.
     */
    public void setLastName(String lastName){
    	this._lastname = lastName;
    }
    
    /**
     * @return
     * Returns users last name.
     */
    public String getLastName(){
    	return this._lastname;
    }

    /**
     * @return
     * Returns users city.
     */
    public String getCity(){
    	return this._city;
    }
    
    /**
     * @param city
     * Sets the users city.
     */
    public void setCity(String city){
    	this._city = city;
    }
    
    /**
     * @return
     * Returns users zip code.    
     */
    public String getZip(){
    	return this._zip;
    }
    
    /**
     * @param zip
     * Sets the users zip.
     */
    public void setZip(String zip){
    	this._zip = zip;
    }
    
    /**
     * @return
     * Returns users street.
     */
    public String getStreet(){
    	return this._street;
    }
    
    /**
     * @param street
     * Sets users street.
     */
    public void setStreet(String street){
    	this._street = street;
    }

    /**
     * @return
     * Returns users country.
     */
    public String getCountry(){
    	return this._country;
    }
    
    /**
     * @param country
     * Sets users country.
     */
    public void setCountry(String country){
    	this._country = country;
    }    
    
    /**
     * @param email
     * Sets the users e-mail address.
     */
    public void setEmail(String email){
    	this._email = email;
    }
    
    /**
     * @return
     * Returns the users e-mail address.
     */
    public String getEmail(){
    	return this._email;
    }
    
    /**
     * @return
     * Returns users e-mail hash.
     */
    public String getEmailHash() {
    	return _emailHash;
    }
    
    /**
     * @param emailHash
     * Sets users e-mail hash.
     */
    public void setEmailHash(String emailHash) {
    	_emailHash = emailHash;
    }
    
    /**
     * The map is created lazily and stays null until a phone setter runs. The getters return null
     * while it is absent.
     */
    protected synchronized void ensurePhoneData() {
    	if(this._phoneNumbers == null)
    		_phoneNumbers = new HashMap<String, String>();
    }

    /**
     * @param phone
     * Sets the users home phone number.
     */    
    public void setPhoneHome(String phone){
    	ensurePhoneData();
    	this._phoneNumbers.put(NT_HOME, phone);
    }
    
    /**
     * @return
     * Returns the users home phone number.
     */
    public String getPhoneHome(){
    	return _phoneNumbers != null ? this._phoneNumbers.get(NT_HOME) : null;
    }
    
    /**
     * @param phone
     * Sets the users work phone number.
     */    
    public void setPhoneWork(String phone){
    	ensurePhoneData();
    	this._phoneNumbers.put(NT_WORK, phone);
    }
    
    /**
     * @return
     * Returns the users work phone number.
     */
    public String getPhoneWork(){
    	return _phoneNumbers != null ? this._phoneNumbers.get(NT_WORK) : null;
    }


    /**
     * @param phone
     * Sets the users mobile phone number.
     */    
    public void setPhoneMobile(String phone){
    	ensurePhoneData();
    	this._phoneNumbers.put(NT_MOBILE, phone);
    }
    
    /**
     * @return
     * Returns the users mobile phone number.
     */
    public String getPhoneMobile(){
    	return _phoneNumbers != null ? this._phoneNumbers.get(NT_MOBILE) : null;
    }
    
    /**
     * @param phone
     * Sets the users other phone number.
     */    
    public void setPhoneOther(String phone){
    	ensurePhoneData();
    	this._phoneNumbers.put(NT_OTHER, phone);
    }

    /**
     * @return
     * Returns the users other phone number.
     */
    public String getPhoneOther(){
    	return _phoneNumbers != null ? this._phoneNumbers.get(NT_OTHER) : null;
    }
    
    /**
     * @param currency
     * Sets the user currency.
     */
    public void setCurrency(String currency){
    	_currency = currency;
    }
    
    /**
     * @return
     * Returns users currency.
     */
    public String getCurrency(){
    	return this._currency;
    }
    
    /**
     * @param password
     * Sets users account password.
     */
    public void setPassword(String password){
    	this._password = password;
    }
    
    /**
     * @return
     * Returns the users account password.
     */
    public String getPassword(){
    	return this._password;
    }
    
    /**
     * @param link
     * Stores a {@link SCCallMeLink} object.
     */
    public void setCallMeLink(SCCallMeLink link){
    	_callmeLink = link;
    }
    
    /**
     * @return
     * Returns the {@link SCCallMeLink} object currently set.
     */
    public SCCallMeLink getCallMeLink(){
    	return this._callmeLink;
    }
    
    /**
     * @return
     * Returns true if call me link is enabled.
     */
    public boolean isCallMeLinkActive(){
    	// Without a call-me link this is false.
    	return _callmeLink != null ? _callmeLink.isActive() : false;
    }
    
    /**
     * @return
     * Returns true if the users own number has been verified.
     */
    public boolean isOwnNumberVerified() {
		return _isOwnNumberVerified;
	}

    /**
     * @param isOwnNumberVerified
     * Sets if the users own number has been verified.
     */
	public void setOwnNumberVerified(boolean isOwnNumberVerified) {
		this._isOwnNumberVerified = isOwnNumberVerified;
	}
	
	/**
	 * @return
	 * Returns the cloud phone number.
	 * Return null if user has not got one.
	 */
    public String getDidNumber() {
		return _didNumber;
	}

    
    /**
     * @param didNumber
     * Sets the cloud phone number.
     */
	public void setDidNumber(String didNumber) {
		this._didNumber = didNumber;
	}
	
	/**
	 * @return
	 * Returns the users phone number for caller identification.
	 * Returns null if user has not set one.
	 */
	public String getOwnNumber() {
		return _ownNumber;
	}

	/**
	 * @param ownNumber
	 * Sets the own number.
	 */
	public void setOwnNumber(String ownNumber) {
		this._ownNumber = ownNumber;
	}
	
	/**
	 * @return
	 * Returns the original file name of small thumbnail user image.
	 * Returns null if user has not uploaded an image yet.
	 */
	public String getSmallImage() {
		return _smallImage;
	}

	/**
	 * @param smallImage
	 * Sets the original file name of small thumbnail user image.
	 * When passing NULL no user image has been uploaded.
	 */
	public void setSmallImage(String smallImage) {
		this._smallImage = smallImage;
	}

	/**
	 * @param largeImage
	 * Sets the original file name of large thumbnail user image.
	 */
	public void setLargeImage(String largeImage) {
		this._largeImage = largeImage;
	}
	
	/**
	 * @return
	 * Returns the original file name of large thumbnail user image.
	 * Returns null if no user image has been uploaded.
	 */
    public String getLargeImage() {
		return _largeImage;
	}

    /**
     * @return
     * Returns the profile modification time stamp.
     */
    public long getModTime() {
		return _modTime;
	}

	/**
	 * @param modTime
	 * Sets the profile modification time stamp.
	 */
	public void setModTime(long modTime) {
		this._modTime = modTime;
	}

	/**
	 * @return
	 * Returns true if female.
	 */
	public boolean isFemale(){
		// An unset flag reads as false, so through this getter "not set" and "male" look the same.
		return _isFemale != null ? _isFemale.booleanValue() : false;
	}
	
	/**
	 * @param female
	 * Sets the female flag.
	 */
	public void setFemale(boolean female){
		this._isFemale = Boolean.valueOf(female);
	}
	
	public String getCustomSatus(){
    	return _customSatus;
    }
    
    /**
     * Setting the status also stamps its time with the current clock in milliseconds. A stored
     * time must therefore be applied with setCustomSatusTime after this call, not before.
     */
    public void setCustomSatus(String status){
    	_customSatusTime = System.currentTimeMillis();
    	_customSatus = status;
    }    
    
    public long getCustomSatusTime(){
    	return _customSatusTime;
    }
    
    public void setCustomSatusTime(long tstamp) {
     	_customSatusTime = tstamp;
     }
    
    /**
     * @param key
     * Returns user data object with the specified key.
     * @return
     * Return the user data object or null.
     */
    public UserData getUserData(String key) {
    	// Null or empty keys find nothing. Otherwise a linear scan returns the first entry with an
    	// equal key.
    	if(_userData != null && !StringExtra2.isEmpty(key)) {
    		for(UserData data : _userData) {
    			if(key.equals(data.getKey())) {
    				return data;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * @param key
     * Returns value of user data object with the specified key.
     * @return
     * Return null or the value of the userdata object if existing.
     */
    public String getUserDataValue(String key) {
    	UserData data = getUserData(key);
    	return data != null ? data.getValue() : null;
    }
    
    /**
     * @param key
     * Removes user data object with the specified key.
     * @return
     * Returns the removed object.
     */
    public UserData removeUserData(String key){
		// Null or empty keys are not looked up. Removal compares entries by key only, see
		// UserData.equals.
		UserData data = StringExtra2.isEmpty(key)
				? null
				: getUserData(key);
		
		//data could not be found, nothing to do here
		if(data == null)
			return null;

		//found! remove from user data list
		this._userData.remove(data);
		return data;
    }
    
    
    /**
     * @param key
     * Sets the user data object with the specified key.
     * If a userdata object with the specified key exists its value is replaced.
     * If {@code value} equals null then existing data object with {@code key} is removed!
     * @param value
     * Stores a value associated with the specified key.
     * @param isPublic
     * True if the user data value should be marked as public.
     */
    public void setUserData(String key, String value, boolean isPublic) {
    	// The list is created on first use. A null value for a key that is not present adds
    	// nothing. Replacing an existing entry also overwrites its public flag.
    	if(_userData == null)
    		_userData = new ArrayList<SCProfile.UserData>();
    	
    	// An empty or null key never matches, because getUserData returns null for it. A non-null
    	// value under such a key is therefore appended as a new entry on every call.
    	UserData data = getUserData(key);
    	if(data != null) {
    		if(value == null) {
    			_userData.remove(data);
    		}
    		else {
    			data.setValue(value);
    			data.setPublic(isPublic);
    		}
    	} else {
    		if(value != null) {
    			data = new UserData(key, value, isPublic);
    			_userData.add(data);
    		}
    	}
    }
    
    /**
     * Use this method to set an entire collection of userdata objects.
     * The {@code java.util.Set} specified is replacing the internal collection.
     * @param userData
     * The set of userdata objects.
     */
    public void setUserData(Set<UserData> userData) {
    	// The list is replaced by a copy, so later changes to the passed set are not seen. A null
    	// set makes the ArrayList constructor throw.
    	_userData = new ArrayList<UserData>(userData);
    }
    
    /**
     * @param index
     * Returns the DID extension for the specified index
     * @return
     * Returns the DID extension or null if not set.
     */
    public String getDidExt(int index) {
    	// Null when no extension map exists or nothing is stored at that index.
    	return _didExt != null ? _didExt.get(index) : null;
    }
    
    /**
     * If the user has more than one Did number assigned,
     * the main identifer to call this user is its main did number
     * from getDidNumber().
     * @return
     * Returns a list of stored did numbers.
     * If null then user has no extended did numbers assigned.
     */
    public Map<Integer, String> getDidExt() {
		return _didExt;
	}
    
    /**
     * Scans internal list of DID numbers for any phone number other than
     * null or an empty string.
     * @return
     * Returns the true if there is at least one valid DID number assigned.
     * It may be the primary DID or any extended DID.
     */
    public boolean hasDidNumber() {
    	// Null and empty numbers do not count. The main DID is checked before the extensions.
    	if(!StringExtra2.isEmpty(getDidNumber())) {
    		return true;
    	}
    	if(_didExt != null) {
    		for(String number : _didExt.values()) {
    			if(!StringExtra2.isEmpty(number)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    

    /**
     * Adds a DID extension number with the specified index.
     * @param index
     * Index of DID number.
     * @param number
     * The DID number.
     */
    public void addDidExt(Integer index, String number) {
		// A TreeMap keeps extensions ordered by index. Putting an existing index overwrites its
		// number, and a null index makes the TreeMap throw.
		if(_didExt == null)
			_didExt = new TreeMap<Integer, String>();
		
		this._didExt.put(index, number);
	}
    
    /**
     * Removes DID number with the specified index.
     * @param index
     * Index of DID number.
     */
    public void removeDidExt(int index) {
    	if(_didExt != null) {
    		// The int is boxed to an Integer key, so this removes the entry stored under that
    		// index, not an entry at a list position. An index that is not present is ignored.
    		_didExt.remove(index);
    	}
    }
    
    /**
     * Sets the current public key as a base64 encoded string.
     * The string puclic key is stored within user data.
     * Passing null for key will reset the current key.
     * @param pub
     * @param deviceId
     * Sets the deviceId of the device from which the key has been created.
     * Ensures that the recipient can distinguish the device identified by the
     * encoded public key.
     * Pass null to keep any a previous device Id.
     */
    public void setPublicKey(PublicKey pub, String deviceId) {
    	// A null key removes both the stored key and its device id, because setUserData drops
    	// entries whose value is null. A non-null key is stored as single-line Base64 (NO_WRAP)
    	// and marked public.
    	if(pub == null) {
    		setUserData(USERDATA_PUBLIC_KEY, null, false);
    		setUserData(USERDATA_PUBLIC_KEY_DEVICE, null, false);
    	} else {
	    	//public key is marked as public user data
	    	setUserData(USERDATA_PUBLIC_KEY, 
	    			Base64.encodeToString(pub.getEncoded(), Base64.NO_WRAP), 
	    			true);
	    	// An empty or null deviceId leaves any earlier device entry in place, even next to a
	    	// new key.
	    	if(!StringExtra2.isEmpty(deviceId)) {
		    	setUserData(USERDATA_PUBLIC_KEY_DEVICE, 
		    			deviceId, 
		    			false);
	    	}
    	}
    }
    
    /**
     * @return
     * Returns the public key as a string or null if not existing.
     */
    public String getPublicKeyString() {
    	return getUserDataValue(USERDATA_PUBLIC_KEY);
    }
    
    /**
     * Returns the list of verified phone numbers.
     * The list of numbers contains the primary phone number as well as additional
     * extended phone numbers if any.
     * If the user has not got any verified phone number
     * an empty map is returned. The key to a number
     * is index 0 for the primary own number and the user data key suffix for extended numbers.  
     */
    public Map<Integer, String> getVerifiedNumbers() {
    	// The TreeMap returns numbers ordered by index, with the verified own number first at
    	// index 0.
    	Map<Integer, String> result = new TreeMap<Integer, String>();
    	if(!StringExtra2.isEmpty(_ownNumber) && _isOwnNumberVerified) {
    		result.put(0, _ownNumber);
    	}
    	if(_userData == null) {
    		return result;
    	}
    	for(UserData data : _userData) {
    		final String key = data.getKey();
    		// Only keys longer than the prefix count. For example, "SCOwnNumberExt3" maps to index
    		// 3. "SCOwnNumberExt" is skipped by the length check, and "SCOwnNumberExtA" parses to
    		// -1 and is skipped. Entries under this prefix are included without any verified flag,
    		// and a suffix of 0 replaces the own number at index 0.
    		if(key != null && key.startsWith(USERDATA_OWN_NUMBER_EXT) && key.length() > USERDATA_OWN_NUMBER_EXT.length()) {
    			int id = StringExtra2.parseIntOrDefault(key.substring(USERDATA_OWN_NUMBER_EXT.length()), -1);
    			if(id >= 0) {
    				result.put(id, data.getValue());
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * @return
     * Returns the deviceId of the device on which a public key has been created.
     * null if not existing.
     */
    public String getPublicKeyDevice() {
		return getUserDataValue(USERDATA_PUBLIC_KEY_DEVICE);
    }

    
    @Override
    public String toString() {
    	return "Profile ["
    	+ "_id=" + _id
    	+ ", _callForward=" + _callForward
    	+ ", _callmeLink=" + _callmeLink
    	+ ", _password=" + _password
    	+ ", _modTime=" + _modTime
    	+ ", _didNumber=" + _didNumber
    	+ ", didExt=" + _didExt
    	+ ", status=" + _customSatus
    	+ "]";
    }
    
	/**
	 * Converts this SCProfile object into an XML string.
	 * @return
	 * The serialized SCProfile XML.
	 */
	public String toXml() {
		// Only annotated fields are written. Session id, password, credit, currency, VAT flag, IP
		// country, call forward and call-me link are left out of the XML.
		return XmlSerializer.toXml(this);
	}
	
	/**
	 * Use this method to construct a SCProfile object
	 * from its XML representation.
	 * @param xml
	 * The XML representing a SCProfile.
	 * @return
	 * Returns the SCProfile instance or null if XML is invalid
	 * or empty.
	 */
	public static SCProfile fromXml(String xml) {
    	// Any parse exception is swallowed and yields null. A null result from the serializer is
    	// only logged and returned as is.
    	try {
    		Ln.d("fc_tmp", "SCProfile.fromXml() - %s", xml);
    		SCProfile profile = XmlSerializer.fromXml(SCProfile.class, xml);
    		if(profile == null) {
    			Ln.w("fc_tmp", "* * * Warning: SCProfile.fromXml() - unable to parse profile xml: %s", xml);
    		} else if (profile._didExt != null) {
    			// Whatever map the deserializer built is replaced by a TreeMap, so DID extensions
    			// iterate in ascending index order, the same as maps created by addDidExt.
    			profile._didExt = new TreeMap<Integer, String>(profile._didExt);
    		}
    		return profile;
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
	}
	

    /**
     * Use this constructor to create a new user with a predefined id.
     * @param id
     * The id of the new user.
     */
    public SCProfile(String id) {
    	this(id, new SCParticulars(), new SCCallForward());
    }
    
    /**
     * Used when de-serializing the object.
     */
    public SCProfile() {
    	// The call forward is not part of the XML, so it is created here. Parsed profiles then
    	// start with a fresh call forward rather than null.
    	_callForward = new SCCallForward();
    }

    /**
     * Initializes this object with the profil details passed with {@code particulars}.
     * The user id is not set.
     * @param particulars
     * The user prfile details.
     * @param callForward
     * The initial call forward set.
     */
    public SCProfile(SCParticulars particulars, SCCallForward callForward) {
    	this(null, particulars, callForward);
    }
    
    /**
     * Initialize a user with predefined id and user profile particulars pre-set.
     * @param id
     * The user id.
     * @param particulars
     * The User particulars.
     */
    public SCProfile(String id, SCParticulars particulars) {
    	this(id, particulars, new SCCallForward());
    }
    
    /**
     * Initialize an user with preset id, user particuarls and pre-set call forward set.
     * @param id
     * The user id.
     * @param particulars
     * The user particulars.
     * @param callForward
     * The initial call forward set.
     */
    public SCProfile(String id, SCParticulars particulars, SCCallForward callForward) {
    	// The asserts run only when assertions are enabled. Otherwise a null particulars fails at
    	// the first getter call, and a null call forward is stored as is.
    	assert(particulars != null);
    	assert(callForward != null);    	
    	
    	setId(id);
    	setFirstName(particulars.getFirstName());
    	setLastName(particulars.getLastName());
    	setEmail(particulars.getEmail());
    	
    	// These setters always create the phone map, so a profile built here holds all four number
    	// types, possibly with null values.
    	setPhoneHome(particulars.getPhoneHome());
    	setPhoneMobile(particulars.getPhoneMobile());
    	setPhoneWork(particulars.getPhoneWork());
    	setPhoneOther(particulars.getPhoneOther());  	
    	    	
    	// Without an address, street, zip, city and country stay null.
    	if(particulars.getAddress() != null) {
    		Address address = particulars.getAddress();
    		setStreet(address.street);
    		setZip(address.zip);
    		setCity(address.city);
    		setCountry(address.country);
    	}
    	
    	setCallForward(callForward);
    }
    
    /**
     * Phone numbers, user data entries, call forward and call-me link are copied into new objects,
     * so changing them here does not affect other. Strings are shared, as they are immutable. The
     * e-mail hash, the DID extensions and the custom status with its time are not taken from other
     * and keep their defaults.
     */
    public SCProfile(SCProfile other) {
       	this._id			= other._id;
       	this._isFemale		= other._isFemale;
    	this._sessionId		= other._sessionId;
    	this._confirmed		= other._confirmed;
    	this._ipCountry		= other._ipCountry;
    	this._credit 		= other._credit;
    	this._currency 		= other._currency;
    	this._isVat			= other._isVat;
    	this._isOwnNumberVerified = other._isOwnNumberVerified;
    	this._ownNumber = other._ownNumber;
    	this._didNumber = other._didNumber;

    	this._firstname		= other._firstname;
    	this._lastname		= other._lastname;
    	this._email			= other._email;

    	
    	this._street		= other._street;
    	this._zip			= other._zip;
    	this._city			= other._city;
    	this._country		= other._country;

    	if(other._phoneNumbers != null)
    		this._phoneNumbers = new HashMap<String, String>(other._phoneNumbers);
    	
    	if(other._userData != null) {
    		this._userData = new ArrayList<UserData>();
    		for(UserData data : other._userData) {
    			this._userData.add(new UserData(data._key, data._value, data._isPublic));
    		}
    	}
    	
    	//object references are copied as new instances
    	if(other._callForward != null)
    		this._callForward = new SCCallForward(other._callForward); 
    	
    	if(other._callmeLink != null)
    		this._callmeLink = new SCCallMeLink(other._callmeLink);
    	
    	this._smallImage = other._smallImage;
    	this._largeImage = other._largeImage;
    	this._password = other._password;
    	this._modTime = other._modTime;
    }
    
    /**
     * @param id
     * The user id.
     */
    @Element(name = "Userid", required = false)
	private String _id;
    
    /**
     * @param callForward
     * The call forward set.
     */
    private SCCallForward _callForward;
    
    /**
     * @param sessionId
     * The session id.
     */
    private String _sessionId;
    
    /**
     * The modification time is read and written as an attribute of the root element, not as a
     * child element.
     */
    @Attribute(name = "DBTStamp", required = false)
    private long _modTime;
    
    /**
     * @param password
     * The users password.
     */
    private String _password;
    

    /**
     * @param firstName
     * The users first name.
     */
    @Element(name = "Firstname", required = false)
    private String _firstname;
    
    /**
     * @param lastName
     * The users last name.
     */
    @Element(name = "Name", required = false)
    private String _lastname;
    
    /**
     * @param email
     * The users email.
     */
    @Element(name = "EMail", required = false)
    private String _email;
    
    @Element(name = "EMailHash", required = false)
    private String _emailHash;
    
    /**
     * Defines a collection of phone numbers.
     * Each number is mapped to a specific phone number type.<br>
     */
    @ElementMap(inline = true, entry = "Phone", key = "numberType", attribute = true, required = false)
    private Map<String, String> _phoneNumbers;

    /**
     * @param street
     * User street
     */
    @Element(name = "Street", required = false)
    private String _street;
    
    /**
     * @param zip
     * User zip code
     */
    @Element(name = "ZipCode", required = false)
    private String _zip;
    
    /**
     * @param city
     * User city
     */
    @Element(name = "City", required = false)
    private String _city;
    
    /**
     * @param country
     * User country
     */
    @Element(name = "Country", required = false)
    private String _country;
    
    /**
     * @param female
     * The female flag.<br>
     * null = not set (default)<br>
     * true = female<br>
     * false = male<br>
     */
    @Element(name = "Title", required = false)
    private Boolean _isFemale;
    
    /**
     * @param ipCountry
     * The IP to country mapping.
     */
    private String _ipCountry;
    
    /**
     * @param callmeLink
     * The users call me link.
     */
    private SCCallMeLink _callmeLink;
    
    
    
    /**
     * @param currency
     * The currency of the user.
     */
    private String _currency;
    
    /**
     * @param credit
     * The users remaining credit.
     */
    private int _credit;
    
    /**
     * @param isVat
     * The vat flag.<br>
     * True: Has been charged vat.<br>
     * False: no vat.<br>
     */
    private boolean _isVat;
    
    /**
     * True if the server considers the user confirmed.
     */
    @Element(name = "confirmed", required = false)
    private boolean _confirmed;
    
    /**
     * @param ownNumber
     * Sets the own number. For this user id.
     */
    @Element(name = "OwnNumber", required = false)
    private String _ownNumber;
    
    @Element(name = "ImageSmall", required = false)
    private String _smallImage;
    
    @Element(name = "ImageLarge", required = false)
    private String _largeImage;
    
    @Element(name = "OwnNumberVerified", required = false)
    private boolean _isOwnNumberVerified;
    
    /**
     * @param didNumber
     * Sets the did number.
     */
    @Element(name = "DidNumber", required = false)    
	private String _didNumber;
    
    /** 
     * Extended list of assigned did numbers.
     */
    @ElementMap(inline = true, entry = "DidNumberExt", key = "didNum", attribute = true, required = false)    
    private Map<Integer, String> _didExt;

    /**
     * The deserializer fills status and StatusTStamp directly, not through setCustomSatus, so a
     * parsed profile keeps the time from the XML.
     */
    @Element(name = "Status", required = false)
    private String _customSatus;
    
    @Element(name = "StatusTStamp", required = false)
    private long _customSatusTime;
    
    /**
     * Entries appear inline as repeated UserData elements, with no wrapping list element.
     */
    @ElementList(entry = "UserData", inline = true, required = false)
    private Collection<UserData> _userData;

    
    /**
     * A keyed user data entry.
     *
     */
    @Root(name = "UserData", strict = false)
    public static class UserData {
    	
    
        /**
         * Key and Public are optional attributes, so a parsed entry can have a null key and a
         * false public flag.
         */
        @Attribute(name = "Key", required = false)
        private String _key;
        
        @Text(required = false)
        private String _value;
        
        @Attribute(name = "Public", required = false)
        private boolean _isPublic;
        
        /**
         * Needed by the XML deserializer.
         */
        public UserData() {
        	
        }
        
        public UserData(String key, String value, boolean isPublic) {
        	this._key = key;
        	this._value = value;
        	this._isPublic = isPublic;
        }

		public String getKey() {
			return _key;
		}

		public void setKey(String key) {
			this._key = key;
		}

		public String getValue() {
			return _value;
		}

		public void setValue(String value) {
			this._value = value;
		}

		public boolean isPublic() {
			return _isPublic;
		}

		public void setPublic(boolean isPublic) {
			this._isPublic = isPublic;
		}
		
		/**
		 * Hash and equality use only the key, so value and public flag are ignored. Removing an
		 * entry from the list drops the first entry with the same key. A Set passed to
		 * setUserData(Set) holds at most one entry per key.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((_key == null) ? 0 : _key.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			UserData other = (UserData) obj;
			// Two entries with null keys are equal.
			if (_key == null) {
				if (other._key != null)
					return false;
			} else if (!_key.equals(other._key))
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "UserData [_key=" + _key + ", _value=" + _value
					+ ", _isPublic=" + _isPublic + "]";
		}
    }    
}
