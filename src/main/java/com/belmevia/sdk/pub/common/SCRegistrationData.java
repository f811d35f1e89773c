/*
 * Carries a user's registration details (name, country, email, password, device and phone data,
 * plus optional third-party tokens). It turns them into a CMDRegister XML document through Simple
 * XML annotations, and also moves them between processes as a Parcelable while being an
 * IRegistrationData binder stub. Every element is marked optional and the root is not strict, so
 * XML missing any of them still maps onto this class. The Token element is derived rather than
 * set: setEmail marks it dirty, and toXml asks GlobalSecurityToken for a token built from the
 * current email before serializing. Parcel writing and reading share one fixed field order.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.common.GlobalSecurityToken;
import com.belmevia.sdk.lib.common.aidl.IRegistrationData;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.XmlSerializer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CMDRegister", strict = false)
public class SCRegistrationData extends  IRegistrationData.Stub implements Parcelable {
	/**
	 * Leaves every field null except the dirty flag, which its initializer sets to true, so the
	 * first toXml computes a token.
	 */
	public SCRegistrationData(){
		super();
		
	}
	   @Element(name = "IProovToken",required = false)
	    private String _iproovToken;
	   @Element(name = "IProovUsername",required = false)
	    private String _iproovUser;
	   @Element(name = "UnlockCode",required = false)
	    private String _unlockCode;
	   @Element(name = "DigitsOAuth",required = false)
	    private String _digitsAuthToken;
	   @Element(name = "DigitsProvider",required = false)
	    private String _digitsProvider;
	    
    public String getIproovToken(){
    	return _iproovToken;
    }
    
    public void setIproovToken(String iproovToken){
    	_iproovToken = iproovToken;
    }
    
    public String getIproovUser(){
    	return _iproovUser;
    }
    
    public void setIproovUser(String iproovUser){
    	_iproovUser = iproovUser;
    }
    
    public String getUnlockCode(){
    	return _unlockCode;
    }
    
    public void setUnlockCode(String unlockCode){
    	_unlockCode = unlockCode;
    }
    public String getDigitsAuthToken() {
        return _digitsAuthToken;
    }

    public void setDigitsAuthToken(String token) {
        _digitsAuthToken = token;
    }

    public String getDigitsProvider(){
        return _digitsProvider;
    }

    public void setDigitsProvider(String provider){
        _digitsProvider = provider;
    }

    /**
     * Rebuilds the object from a parcel written by writeToParcel; the reads must keep exactly the
     * order and types of the writes, or every later field shifts. Only fields written there
     * survive, so the iProov, unlock code, Digits and Google values come back null.
     */
    protected SCRegistrationData(Parcel in) {
		_firstName = in.readString();
		_lastName = in.readString();
		_country = in.readString();
		_email = in.readString();
		_password = in.readString();
		_deviceId = in.readString();
		_mcc = in.readString();
		_fbId = in.readString();
		_securityToken = in.readString();
		_phoneNumber = in.readString();
        _numberPin = in.readString();
		_isTokenDirty = in.readByte() != 0;
        _campaign = in.readString();

	}

	/**
	 * Delegates with a null Facebook id.
	 */
	public SCRegistrationData(String firstName, String lastName, String country,
			String email, String password, String deviceId) {
		this(firstName, lastName, country, email, password, deviceId, null);
	}

	/**
	 * Fills only the account fields; phone, PIN, MCC, campaign and tokens stay null, and the token
	 * flag stays true from its initializer.
	 */
	public SCRegistrationData(String firstName, String lastName, String country,
			String email, String password, String deviceId, String fbId) {
		super();
		
		_firstName = firstName;
		_lastName = lastName;
		_country = country;
		_email = email;
		_password = password;
		_deviceId = deviceId;
		_fbId = fbId;
	}
	
	/**
	 * Overwrites the stored token with one derived from the current email; only toXml calls it.
	 */
	private void updateToken(){
		_securityToken = GlobalSecurityToken.getToken(_email);
	}
	@Element(name = "GoogleAuthToken", required = false)
	private String _googleAuthToken;
	
	public String getGoogleAuthToken() {
		return _googleAuthToken;
	}
	
	public void setGoogleAuthToken(String token) {
		_googleAuthToken = token;
	}
	
    @Element(name = "NumberPIN", required = false)
    private String _numberPin;
    
    public String getNumberPIN(){
        return _numberPin;
    }
    
    public void setNumberPIN(String pin){
        _numberPin = pin;
    }
	
	@Element(name = "Firstname", required = false)
	private String _firstName;
    public String getFirstName() {
		return _firstName;
	}
	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}
	
	@Element(name = "Lastname", required = false)
	private String _lastName;
	public String getLastName() {
		return _lastName;
	}
	public void setLastName(String lastName) {
		this._lastName = lastName;
	}
	
	@Element(name = "Country", required = false)
	private String _country;
	public String getCountry() {
		return _country;
	}
	public void setCountry(String country) {
		this._country = country;
	}
	
	@Element(name = "EMail", required = false)
	private String _email;
	public String getEmail() {
		return _email;
	}
	public void setEmail(String email) {
		// Changing the email invalidates the token derived from it, so the next toXml recomputes
		// it.
		_isTokenDirty = true;
		this._email = email;
	}
    @Element(name = "OwnNumber", required = false)
    private String _phoneNumber;
    public String getPhoneNumber(){
        return _phoneNumber;
    }
    public void setPhoneNumber(String phoneNumber ){
        _phoneNumber = phoneNumber;
    }

	
	@Element(name = "Password", required = false)
	private String _password;
	public String getPassword() {
		return _password;
	}
	public void setPassword(String password) {
		this._password = password;
	}
	
	@Element(name = "DeviceId", required = false)
	private String _deviceId;
	public String getDeviceId() {
		return _deviceId;
	}
	public void setDeviceId(String deviceId) {
		this._deviceId = deviceId;
	}
	
	@Element(name = "fbId", required = false)
	private String _fbId;
	public void setFbId(String fbId) {
		_fbId = fbId;
	}
	public String getFbId() {
		return _fbId;
	}
	
    /**
     * Counts as number-based only when StringExtra2.isAnyEmpty reports neither the phone number
     * nor the PIN empty; a phone number without a PIN gives false.
     */
    public boolean isNumberRegistration() {
        return !StringExtra2.isAnyEmpty(_phoneNumber, _numberPin);
    }

    @Element(name = "Campaign", required = false)
    private String _campaign;
    public String getCampaign(){
        return _campaign;
    }
    public void setCampaign(String cmapaign){
        _campaign = cmapaign;

    }
    /**
     * Refreshes the Token element first when the flag is set, so the serialized token matches the
     * email being sent; the flag starts true and setEmail sets it again.
     */
    public String toXml(){
		if(_isTokenDirty)
			updateToken();
		
		return XmlSerializer.toXml(this);
	}
	
	@Element(name = "MCC", required = false)
	private String _mcc;
	public String getMcc() {
		return _mcc;
	}
	public void setMcc(String mcc) {
		this._mcc = mcc;
	}
	
	@Element(name = "Token", required = false)
	private String _securityToken; 
	/**
	 * Has no XML annotation, so it stays out of the XML, but it travels in the parcel so the
	 * receiving side knows whether its token still needs computing.
	 */
	private boolean _isTokenDirty = true;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in the order the Parcel constructor reads them; the boolean goes as one byte,
	 * 1 for true. A new field must go at the same position on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_firstName);
		dest.writeString(_lastName);
		dest.writeString(_country);
		dest.writeString(_email);
		dest.writeString(_password);
		dest.writeString(_deviceId);
		dest.writeString(_mcc);
		dest.writeString(_fbId);
		dest.writeString(_securityToken);
		dest.writeString(_phoneNumber);
        dest.writeString(_numberPin);
		dest.writeByte((byte) (_isTokenDirty ? 1 : 0));
        dest.writeString(_campaign);
	}
	  /**
	   * Lets Android recreate instances from a parcel through the protected constructor.
	   */
	  public static final Parcelable.Creator<SCRegistrationData> CREATOR = new Parcelable.Creator<SCRegistrationData>() {
	        public SCRegistrationData createFromParcel(Parcel in) {
	            return new SCRegistrationData(in);
	        }

	        public SCRegistrationData[] newArray(int size) {
	            return new SCRegistrationData[size];
	        }
	    };
		@Override
		public String toString() {
			return "SCRegistrationData{" +
					"_firstName='" + _firstName + '\'' +
					", _lastName='" + _lastName + '\'' +
					", _country='" + _country + '\'' +
					", _email='" + _email + '\'' +
					", _phoneNumber='" + _phoneNumber + '\'' +
					", _password='" + _password + '\'' +
					", _deviceId='" + _deviceId + '\'' +
					", _mcc='" + _mcc + '\'' +
					", _fbId='" + _fbId + '\'' +
					", _securityToken='" + _securityToken + '\'' +
					", _numberPin='" + _numberPin + '\'' +
					", _isTokenDirty=" + _isTokenDirty +
					", _campaign=" + _campaign +
					"} " + super.toString();
		}
}
