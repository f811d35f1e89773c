/*
 * Describes a friend (contact) record in three forms at once: the ORMLite table "c2call_friend",
 * the Simple XML elements of a friend entry, and rows of a cursor read through mapStarCursor. The
 * scalar columns sit next to four child collections: open ids, phone numbers, user-data key/value
 * entries and DID extensions. Keyed lookups and writes on the last two go through linear scans.
 * Each instance owns its own SCFriendManager, built with a reference to the instance.
 * getDisplayName falls back to that manager when no display name is stored.
 */
package com.belmevia.sdk.pub.db.data;

import android.database.Cursor;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The list URI is "friends" and a single row is "friends/#". Results sort by last name ascending
 * by default. With strict=false, XML elements that have no matching field are ignored rather than
 * failing the parse.
 */
@UriPaths({ "friends", "friends/#" })
@DefaultSortOrder(value = SCFriendData.LAST_NAME + " ASC")
@Root(strict = false)
@DatabaseTable(tableName = "c2call_friend")
public class SCFriendData extends SCBaseData<String> implements
        IBaseFriendData, Serializable {

    private static final long serialVersionUID = 606756724274471130L;

    public static final String ENTITY = "friend";
    public static final String ENTITY_PL = "friends";
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String DISPLAY_NAME = "dipslay_name";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String STREET = "street";
    public static final String ZIP = "zip";
    public static final String LANGUAGE = "language";
    public static final String OWNNUMBER = "own_number";
    public static final String DID = "did";
    public static final String STATUS = "status";
    public static final String CONFIRMED = "confirmed";
    public static final String USERTYPE = "usertype";
    public static final String FAVORITE = "favorite";
    public static final String GROUP_INFO = "group_info";
    public static final String IMAGE_SMALL = "image_small";
    public static final String IMAGE_LARGE = "image_large";
    public static final String MOD_TIME = "mod_time";
    public static final String CUSTOM_STATUS = "custom_status";
    public static final String CUSTOM_STATUS_TIME = "custom_status_time";

    public static final String OPEN_ID = "open_ids";
    public static final String PHONE_NUMBERS = "phone_numbers";
    public static final String USER_DATA = "userdata";
    public static final String DID_EXT = "didext";

    // The order of this array is the column order that mapStarCursor expects from a cursor.
    // Reordering or inserting entries shifts every index in cursorMap.
    public static final String[] PROJECTION_ALL = { "_id", EMAIL,
            FIRST_NAME, LAST_NAME, DISPLAY_NAME, COUNTRY, CITY, STREET, ZIP,
            LANGUAGE, OWNNUMBER, DID, STATUS, CONFIRMED, USERTYPE, GROUP_INFO,
            FAVORITE, IMAGE_SMALL, IMAGE_LARGE, MOD_TIME, CUSTOM_STATUS,
            CUSTOM_STATUS_TIME };

    // Built once when the class loads, this maps each projection column name to its position in
    // PROJECTION_ALL. For example "_id" maps to 0, EMAIL to 1 and CUSTOM_STATUS_TIME to 21, giving
    // 22 entries.
    private static Map<String, Integer> cursorMap = new HashMap<String, Integer>() {
        {
            for (int i = 0; i < PROJECTION_ALL.length; i++) {
                put(PROJECTION_ALL[i], i);
            }
        }
    };

    // This is the user-data key under which the public key is stored as an ordinary SCUserData
    // entry.
    private static final String USERDATA_PUBLIC_KEY = "C2_PUBLIC_KEY";

    // Reads a row by fixed index rather than by cursor column name, so the cursor must have been
    // queried with PROJECTION_ALL in that exact order. Any exception, such as a missing column or
    // a bad index, is printed and turns the whole result into null, never a half-filled object.
    // GROUP_INFO is in the projection but is not read here.
    public static SCFriendData mapStarCursor(Cursor cursor) {
        SCFriendData data = null;
        try {
            data = new SCFriendData();
            data.setId(cursor.getString(cursorMap.get("_id")));
            data.setEmail(cursor.getString(cursorMap.get(EMAIL)));
            data.setFirstname(cursor.getString(cursorMap.get(FIRST_NAME)));
            data.setLastname(cursor.getString(cursorMap.get(LAST_NAME)));
            data.setDisplayName(cursor.getString(cursorMap.get(DISPLAY_NAME)));
            data.setCountry(cursor.getString(cursorMap.get(COUNTRY)));
            data.setCity(cursor.getString(cursorMap.get(CITY)));
            data.setStreet(cursor.getString(cursorMap.get(STREET)));
            data.setZip(cursor.getString(cursorMap.get(ZIP)));
            data.setLanguage(cursor.getString(cursorMap.get(LANGUAGE)));
            data.setOwnNumber(cursor.getString(cursorMap.get(OWNNUMBER)));
            data.setDid(cursor.getString(cursorMap.get(DID)));
            data.setStatus(cursor.getInt(cursorMap.get(STATUS)));
            // The integer column becomes a boolean, so any non-zero value reads as confirmed and
            // only 0 reads as not confirmed.
            data.setConfirmed(cursor.getInt(cursorMap.get(CONFIRMED)) != 0);
            data.setUserType(cursor.getInt(cursorMap.get(USERTYPE)));
            // Only the stored favorite column value is passed to a new SCFavoriteData, so the
            // favorite is not loaded from its own table here.
            data.setFavorite(new SCFavoriteData(cursor.getString(cursorMap
                    .get(FAVORITE))));
            data.setImageSmall(cursor.getString(cursorMap.get(IMAGE_SMALL)));
            data.setImageLarge(cursor.getString(cursorMap.get(IMAGE_LARGE)));
            // The MOD_TIME column fills the DBT stamp, which is the same value that XML carries in
            // the DBTStamp attribute.
            data.setDbtStamp(cursor.getLong(cursorMap.get(MOD_TIME)));
            data.setCustomStatus(cursor.getString(cursorMap.get(CUSTOM_STATUS)));
            data.setCustomStatusTime(cursor.getLong(cursorMap
                    .get(CUSTOM_STATUS_TIME)));

        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    // This is the primary key in the database and the Userid element in XML. The String id type
    // matches SCBaseData<String>.
    @DatabaseField(id = true, columnName = "_id")
    @Element(name = "Userid", required = false)
    private String _id;

    // The column is unique with NOCASE collation, so two friends whose emails differ only in
    // letter case collide on insert.
    @DatabaseField(columnName = EMAIL, unique = true, canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE UNIQUE")
    @Element(name = "EMail", required = false)
    private String _email;

    @DatabaseField(columnName = FIRST_NAME, index = true, canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE")
    @Element(name = "Firstname", required = false)
    private String _firstname;

    @DatabaseField(columnName = LAST_NAME, index = true, canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE")
    @Element(name = "Name", required = false)
    private String _lastname;

    // This field has no XML mapping, so it is only filled from the database, a cursor or
    // setDisplayName.
    @DatabaseField(columnName = DISPLAY_NAME, index = true, canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE")
    private String _displayName;

    @DatabaseField(columnName = COUNTRY, canBeNull = true)
    @Element(name = "Country", required = false)
    private String _country;

    @DatabaseField(columnName = CITY, canBeNull = true)
    @Element(name = "City", required = false)
    private String _city;

    @DatabaseField(columnName = STREET, canBeNull = true)
    @Element(name = "Street", required = false)
    private String _street;

    @DatabaseField(columnName = ZIP, canBeNull = true)
    @Element(name = "ZipCode", required = false)
    private String _zip;

    @DatabaseField(columnName = LANGUAGE, canBeNull = true)
    @Element(name = "Language", required = false)
    private String _language;

    @DatabaseField(columnName = STATUS, canBeNull = true)
    @Element(name = "OnlineStatus", required = false)
    private int _status;

    @DatabaseField(columnName = CUSTOM_STATUS, canBeNull = true)
    @Element(name = "Status", required = false)
    private String _customStatus;

    @DatabaseField(columnName = CUSTOM_STATUS_TIME, canBeNull = true)
    @Element(name = "StatusTStamp", required = false)
    private long _customStatusTime;

    @DatabaseField(columnName = CONFIRMED, canBeNull = true)
    @Element(name = "ConfirmedToUser", required = false)
    private boolean _confirmed;

    @DatabaseField(columnName = USERTYPE, canBeNull = true)
    @Element(name = "UserType", required = false)
    private int _userType;

    @DatabaseField(columnName = IMAGE_SMALL, canBeNull = true)
    @Element(name = "ImageSmall", required = false)
    private String _imageSmall;

    @DatabaseField(columnName = IMAGE_LARGE, canBeNull = true)
    @Element(name = "ImageLarge", required = false)
    private String _imageLarge;

    // Unlike the other collections, this one has no initializer, so it stays null until it is set
    // or loaded. Every reader checks it for null.
    @ForeignCollectionField(columnName = OPEN_ID)
    @ElementList(required = false, inline = true, entry = "OpenID")
    private Collection<SCOpenIdData> _openIds;

    @ForeignCollectionField(columnName = PHONE_NUMBERS)
    @ElementList(required = false, inline = true, entry = "Phone")
    private Collection<SCPhoneData> _phoneNumbers = new ArrayList<SCPhoneData>();

    // The collection is loaded eagerly with the friend. It defaults to an empty HashSet, so
    // iteration order is unspecified.
    @ForeignCollectionField(eager = true, columnName = USER_DATA)
    @ElementList(required = false, inline = true, entry = "UserData")
    private Collection<SCUserData> _userData = new HashSet<SCUserData>();

    @ForeignCollectionField(eager = true, columnName = DID_EXT)
    @ElementList(required = false, inline = true, entry = "DidNumberExt")
    private Collection<SCDidExt> _didExt = new HashSet<SCDidExt>();

    // With auto-refresh off, a friend loaded by the DAO carries a favorite object holding only its
    // id until that object is refreshed.
    @DatabaseField(columnName = FAVORITE, foreign = true, foreignAutoRefresh = false, canBeNull = true)
    private SCFavoriteData _favorite;

    // This is mapped as an XML attribute, not an element, unlike every other scalar field here.
    @DatabaseField(columnName = MOD_TIME, canBeNull = true)
    @Attribute(name = "DBTStamp", required = false)
    private long _dbtStamp;

    @DatabaseField(columnName = OWNNUMBER, canBeNull = true)
    @Element(name = "OwnNumber", required = false)
    private String _ownNumber;

    @DatabaseField(columnName = DID, canBeNull = true)
    @Element(name = "DidNumber", required = false)
    private String _did;

    // The group info row is created automatically when the friend is saved and reloaded
    // automatically when the friend is read.
    @DatabaseField(columnName = GROUP_INFO, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, canBeNull = true)
    @Element(name = "GroupInfo", required = false)
    private SCGroupInfoData _groupInfo;

    // DAO-Manager
    private final SCFriendManager _manager = new SCFriendManager(this);

    /**
     *
     * Empty constructor.
     */
    public SCFriendData() {
    }

    // Copies the listed scalar fields and the favorite reference, and puts the phone entries into
    // a new list. The two lists are distinct, but the SCPhoneData objects in them are shared.
    public SCFriendData(SCFriendData user) {
        _id = user._id;
        _email = user._email;
        _firstname = user._firstname;
        _lastname = user._lastname;
        _country = user._country;
        _city = user._city;
        _street = user._street;
        _zip = user._zip;
        _language = user._language;
        _status = user._status;
        _confirmed = user._confirmed;
        _userType = user._userType;
        _imageSmall = user._imageSmall;
        _imageLarge = user._imageLarge;
        _favorite = user._favorite;
        _ownNumber = user._ownNumber;
        // If the source has no phone collection, this copy keeps its own default empty ArrayList.
        if (user._phoneNumbers != null) {
            _phoneNumbers = new ArrayList<SCPhoneData>();
            for (SCPhoneData phone : user.getPhoneNumbers()) {
                _phoneNumbers.add(phone);
            }
        }
    }

    // Goes through setId, leaving every other field at its default and the child collections at
    // their initial values.
    public SCFriendData(String userid) {
        this.setId(userid);
    }

    // Returns the shared observable DAO that DatabaseHelper registers for this class.
    public static ObservableDao<SCFriendData, String> dao() {
        return DatabaseHelper.getDefaultDao(SCFriendData.class);
    }

    // Points each phone number and open id back at this friend so that their user reference names
    // the right parent. User data and DID extensions are not touched here. Null collections are
    // skipped.
    public void linkForeignCollections() {
        if (_phoneNumbers != null) {
            for (SCPhoneData p : this._phoneNumbers) {
                p.setUser(this);
            }
        }
        if (_openIds != null) {
            for (SCOpenIdData id : this._openIds) {
                id.setUser(this);
            }
        }
    }

    @Override
    public SCFriendManager getManager() {
        return _manager;
    }

    /**
     * Userid
     * 
     * @return Userid
     */
    @Override
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public SCFavoriteData getFavorite() {
        return _favorite;
    }

    public void setFavorite(SCFavoriteData _favorite) {
        this._favorite = _favorite;
    }

    /**
     * Firstname.
     * 
     * @return Firstname
     */
    @Override
    public String getFirstname() {
        return _firstname;
    }

    public void setFirstname(String firstname) {
        _firstname = firstname;
    }

    /**
     * Lastname.
     * 
     * @return Lastname
     */
    @Override
    public String getLastname() {
        return _lastname;
    }

    public void setLastname(String lastname) {
        _lastname = lastname;
    }

    /**
     * Email.
     * 
     * @return Email
     */
    @Override
    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        this._email = email;
    }

    public String getCountry() {
        return _country;
    }

    public void setCountry(String country) {
        _country = country;
    }

    public String getCity() {
        return _city;
    }

    public void setCity(String city) {
        _city = city;
    }

    public String getStreet() {
        return _street;
    }

    public void setStreet(String street) {
        _street = street;
    }

    public String getZip() {
        return _zip;
    }

    public void setZip(String zip) {
        _zip = zip;
    }

    public String getLanguage() {
        return _language;
    }

    public void setLanguage(String language) {
        _language = language;
    }

    @Override
    public Collection<SCPhoneData> getPhoneNumbers() {
        return _phoneNumbers;
    }

    /**
     * Online-Status.
     * 
     * @return Status
     */
    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        _status = status;
    }

    /**
     * Custom Status.
     * 
     * @return Custom Status
     */
    public String getCustomStatus() {
        return _customStatus;
    }

    public void setCustomStatus(String status) {
        _customStatus = status;
    }
    
    /**
     * Timestamp for the Custom Status
     * 
     * @return Timestamp of the Status
     */
    public long getCustomStatusTime() {
    	return _customStatusTime;
    }
    
    public void setCustomStatusTime(long time) {
    	_customStatusTime = time;
    }

    public boolean isConfirmed() {
        return _confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        _confirmed = confirmed;
    }

    @Override
    public int getUserType() {
        return _userType;
    }

    public void setUserType(int userType) {
        _userType = userType;
    }

    public String getImageSmall() {
        return _imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        _imageSmall = imageSmall;
    }

    public String getImageLarge() {
        return _imageLarge;
    }

    public void setImageLarge(String imageLarge) {
        _imageLarge = imageLarge;
    }

    public Collection<SCOpenIdData> getOpenIds() {
        return _openIds;
    }

    public void setOpenIds(Collection<SCOpenIdData> _openIds) {
        this._openIds = _openIds;
    }

    public void setPhoneNumbers(Collection<SCPhoneData> _phoneNumbers) {
        this._phoneNumbers = _phoneNumbers;
    }

    // Returns true whenever the collection exists, even when it holds no entries.
    public boolean containsUserData() {
        return getUserData() != null;
    }

    // When the key already exists, only the value changes and bPublic is ignored. Otherwise a new
    // entry owned by getId() is added, which requires _userData to be non-null. An empty key never
    // matches in getUserData, so each call with one adds another entry.
    public SCUserData setUserData(String key, String value, boolean bPublic) {
        SCUserData data = getUserData(key);
        if (data != null) {
            data.setValue(value);
        } else {
            data = new SCUserData(getId(), key, value, bPublic);
            _userData.add(data);
        }
        return data;

    }

    // Does a linear scan that returns the first entry whose key equals the given key, compared
    // case-sensitively. A null collection or an empty key gives null.
    public SCUserData getUserData(String key) {
        if (_userData == null || StringExtra2.isEmpty(key)) {
            return null;
        }

        for (SCUserData part : _userData) {
            if (key.equals(part.getKey())) {
                return part;
            }
        }
        return null;
    }

    // Returns null both when the key is absent and when the stored value is itself null.
    public String getUserDataValue(String key) {
		SCUserData data = getUserData(key);
		return data != null ? data.getValue() : null;
	}
    
    public Collection<SCUserData> getUserData() {
        return _userData;
    }

    // Returns null, not an empty map, when the collection is null. If two entries share a key, the
    // one iterated later wins, and the HashSet order is unspecified.
    public Map<String, String> getUserDataAsMap() {
        if (_userData == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (SCUserData data : _userData) {
            map.put(data.getKey(), data.getValue());
        }
        return map;
    }

    public void setUserData(Collection<SCUserData> userData) {
        _userData = userData;
    }

    // Counts a DID extension only when it matches didnum and also has a non-empty number. That
    // check is stricter than getDidExt, which matches on didnum alone.
    public boolean containsDidExt(int didnum) {
		if(_didExt != null) {
			for(SCDidExt didExt : _didExt) {
				if(didExt != null && didExt.getDidnum() == didnum && !StringExtra2.isEmpty(didExt.getNumber())) {
					return true;
				}
			}
		}
		return false;
	}
    
    // Updates the number of an existing extension with the same didnum. Otherwise it adds a new
    // one for getId(). Adding requires _didExt to be non-null.
    public SCDidExt setDidExt(int didnum, String number) {
        SCDidExt data = getDidExt(didnum);
        if (data != null) {
            data.setNumber(number);
        } else {
            data = new SCDidExt(getId(), didnum, number);
            _didExt.add(data);
        }
        return data;

    }
    
    // Returns the first extension with a matching didnum, even if its number is empty. It returns
    // null if there is none or the collection is null.
    public SCDidExt getDidExt(int didnum) {
        if(_didExt != null) {
            for (SCDidExt didExt : _didExt) {
                if (didnum == didExt.getDidnum()) {
                    return didExt;
                }
            }
        }

        return null;
    }

    public Collection<SCDidExt> getDidExt() {
        return _didExt;
    }

    // Returns null for a null collection. The keys are boxed didnums, and for a duplicate didnum
    // the later iterated entry overwrites the earlier one.
    public Map<Integer, String> getDidExtAsMap() {
        if (_didExt == null) {
            return null;
        }
        Map<Integer, String> map = new HashMap<Integer, String>();
        for (SCDidExt data : _didExt) {
            map.put(data.getDidnum(), data.getNumber());
        }
        return map;
    }

    public void setDidExt(Collection<SCDidExt> didExt) {
        _didExt = didExt;
    }

    public SCGroupInfoData getGroupInfo() {
        return _groupInfo;
    }

    public void setGroupInfo(SCGroupInfoData groupInfo) {

        _groupInfo = groupInfo;
    }

    public long getDbtStamp() {
        return _dbtStamp;
    }

    public void setDbtStamp(long dbtStamp) {
        _dbtStamp = dbtStamp;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getOwnNumber() {
        return _ownNumber;
    }

    public void setOwnNumber(String ownNumber) {
        _ownNumber = ownNumber;
    }

    public String getDid() {
        return _did;
    }

    public void setDid(String did) {
        this._did = did;
    }

    // Reads the C2_PUBLIC_KEY user-data value, giving null when that entry is absent.
    public String getPublicKey() {
        return getUserDataValue(USERDATA_PUBLIC_KEY);
    }

    // Stores the key as a public user-data entry. When the entry already exists, only its value is
    // replaced.
    public void setPublicKey(String publicKey) {
        this.setUserData(USERDATA_PUBLIC_KEY, publicKey, true);
    }

    // An empty or null stored display name defers to the manager's getDisplayName, so the result
    // may come from other fields.
    @Override
    public String getDisplayName() {
        return StringExtra2.isEmpty(_displayName) ? this.getManager()
                .getDisplayName() : _displayName;
    }

    // Reports the phone count, or 0 when the collection is null, and only whether a public key is
    // present, never its value.
    @Override
    public String toString() {
        return "SCFriendData{" + "_id='" + _id + '\'' + ", _email='" + _email
                + '\'' + ", _firstname='" + _firstname + '\''
                + ", _lastname='" + _lastname + '\'' + ", _status=" + _status
                + ", _userType=" + _userType + ", _phoneNumbers="
                + (_phoneNumbers != null ? _phoneNumbers.size() : 0)
                + ", publicKey=" + !StringExtra2.isEmpty(getPublicKey()) + "} ";
    }
}
