/*
 * Models a group of users that is exchanged as XML through Simple XML annotations and passed
 * between Android components as a Parcelable. The group holds basic attributes, two member views
 * (plain id strings and MemberId entries with names and email) and a list of key/value UserData
 * entries; that list also carries the group's public key and, under "PK-"-prefixed keys, the
 * group's private key encrypted for each member. The id constructors, the Parcel constructor,
 * setId and fromXml each create a C2SecurityManager for the group id and load its key pair.
 * enableSecurity creates a new pair and wraps it for every member, and updateWrappedPKs decides
 * when to wrap it again. clone round-trips through a Parcel, and toXml works on such a clone so
 * that filling member details never changes the original.
 */
package com.belmevia.sdk.pub.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2SecurityManager;
import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendGroupManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * strict=false lets parsing skip XML elements and attributes that have no matching field.
 */
@Root(name="FriendCallerGroup", strict=false)
public class SCFriendGroup implements Parcelable, Cloneable {
	
	/********************************************************
	 * 
	 * Constants
	 * 
	 *******************************************************/
    private static final String PK_PREFIX = "PK-";
    /**
     * UserData key for the group's Base64 public key; it does not start with "PK-", so
     * clearWrappedPKs leaves it in place.
     */
    private static final String USERDATA_PUBLIC_KEY = "C2_PUBLIC_KEY";  
    
	/********************************************************
	 * Static 
	 * 
	 *******************************************************/

	@Root(name="UserData", strict=false)
	public static class UserData implements Parcelable{
		
		/********************************************************
		 * Constants
		 * 
		 *******************************************************/
		private static final long serialVersionUID = 1L;


		/********************************************************
		 * Data
		 * 
		 *******************************************************/
		@Attribute(name="Key", required=false)
		private String _key;
		/**
		 * The value is the element's text, while key and public flag are attributes of the same
		 * UserData element.
		 */
		@Text(required=false)
		private String _value;
		@Attribute(name="Public", required=false)
		private boolean _isPublic;
		
		/********************************************************
		 * ctor
		 * 
		 *******************************************************/
		public UserData(){
			
		}
		
		public UserData(String key, String value, boolean isPublic){
			_key = key;
			_value = value;
			_isPublic = isPublic;
		}
		
		/**
		 * Reads fields in the order writeToParcel writes them: key, value, then one byte where any
		 * non-zero value means public.
		 */
		public UserData(Parcel parcel){
			_key = parcel.readString();
			_value = parcel.readString();
			_isPublic = parcel.readByte() != 0;
		}
		
		/********************************************************
		 * get/set
		 * 
		 *******************************************************/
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

		
		/********************************************************
		 * Overrides/Implements 
		 * 
		 *******************************************************/
		@Override
		public String toString() {
			return "UserData [_key=" + _key + ", _value=" + _value + ", _isPublic=" + _isPublic + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(_key);
			parcel.writeString(_value);
			parcel.writeByte((byte) (_isPublic ? 1 : 0));
		}

		/**
		 * Lets Android rebuild UserData entries, as readTypedList does in the group's Parcel
		 * constructor.
		 */
		public static final Creator<UserData> CREATOR = new Creator<UserData>() {
			
			@Override
			public UserData[] newArray(int size) {
				return new UserData[size];
			}
			
			@Override
			public UserData createFromParcel(Parcel parcel) {
				return new UserData(parcel);
			}
		};

		/**
		 * Hash and equality use only the key, so remove and removeAll on the user data list match
		 * an entry by key whatever its value or public flag.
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
			if (_key == null) {
				if (other._key != null)
					return false;
			} else if (!_key.equals(other._key))
				return false;
			return true;
		}
		
	}
	
	/**
	 * One group member as XML: names and email are optional attributes and the id is the element
	 * text.
	 */
	@Root(strict=false)
	public static class MemberId implements Parcelable{
		@Attribute(name="Firstname", required=false)
		public String firstName;
		@Attribute(name="Lastname", required=false)
		public String lastName;
		@Attribute(name="EMail", required=false)
		public String email;
		/**
		 * Unlike the attributes, this text is not marked optional, so parsing expects an id in
		 * each MemberId element.
		 */
		@Text
		public String id;
		
		public MemberId(){
			
		}
		
		public MemberId(String id){
			this.id = id;
		}
		
		public MemberId(String firstName, String lastName, String email, String id){
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
			this.id = id;
		}
		
		
		/**
		 * Field order must match writeToParcel below: first name, last name, email, id.
		 */
		public MemberId(Parcel parcel) {
			firstName = parcel.readString();
			lastName = parcel.readString();
			email = parcel.readString();
			id = parcel.readString();
		}

		public String toXmlNode(){
			return XmlSerializer.toXml(this);
		}		

		/**
		 * Builds an SCFriendData keyed by this id and copies over the name and email.
		 */
		public SCFriendData toFriend(){
			SCFriendData f = new SCFriendData(this.id);
			f.setEmail(this.email);
			f.setFirstname(this.firstName);
			f.setLastname(this.lastName);
			return f;
		}
		
		/**
		 * Identity is the id alone, so the _memberIds HashSet keeps one entry per id; adding a
		 * second entry with the same id but other names leaves the first in place.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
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
			MemberId other = (MemberId) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}

		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(firstName);
			parcel.writeString(lastName);
			parcel.writeString(email);
			parcel.writeString(id);
		}
		
		public static final Creator<MemberId> CREATOR = new Creator<MemberId>() {
			
			@Override
			public MemberId[] newArray(int size) {
				return new MemberId[size];
			}
			
			@Override
			public MemberId createFromParcel(Parcel parcel) {
				return new MemberId(parcel);
			}
		};		
		
	}
	
	/********************************************************
	 * Data  
	 * 
	 *******************************************************/
	@Attribute(name="Groupid", required=false)
	private String _id;
	@Attribute(name="GroupOwner", required=false)
	private String _owner;
	@Attribute(name="GroupName", required=false)
	private String _name;
	@Attribute(name="GroupImage", required=false)
	private String _image;
	@Attribute(name="GroupImageTimestamp", required=false)
	private String _imageTimestamp;
	/**
	 * Inline list, so each MemberId element sits directly under the group root without a wrapper
	 * element.
	 */
	@ElementList(entry="MemberId", inline=true, required=false)
	private Set<MemberId> _memberIds = new HashSet<MemberId>();	
	@ElementList(entry="UserData", inline=true, required=false)
	private Collection<UserData> _userData = new ArrayList<SCFriendGroup.UserData>();
	
	/**
	 * Not annotated, so it is never written to XML; fromXml rebuilds it from _memberIds through
	 * syncMembers.
	 */
	private Set<String> _members = new HashSet<String>();
	
	/**
	 * Stays null after the no-argument constructor until setId or fromXml runs
	 * initSecurityManager; the security methods below depend on it being set.
	 */
	private C2SecurityManager _securityManager;

	
	private final SCFriendGroupManager _manager = new SCFriendGroupManager(this);

	public static final String ATTR_PUBLIC_GROUP = "C2GROUP_ATTR_PUBLIC";
	
	/********************************************************
	 * ctor
	 * 
	 *******************************************************/
	public SCFriendGroup(){
	}

  
	/**
	 * Throws IllegalStateException when id is null, because initSecurityManager needs an id.
	 */
	public SCFriendGroup(String id, String owner, String name) {
        _id = id;
        _owner = owner;
        _name = name;
        initSecurityManager();
	}

	
	/**
	 * The members and memberIds sets are shared by reference through their setters, but user data
	 * goes into a new list (the UserData objects in it are still shared).
	 */
	public SCFriendGroup(SCFriendGroup group){
		this(group._id, group._owner, group._name);
		this.setMembers(group._members);
		this.setImage(group._image);
		this.setUserData(group._userData);
		this.setMemberIds(group.getMemberIds());
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them; any change to one needs the same
	 * change in the other.
	 */
	public SCFriendGroup(Parcel parcel) {
	    this._id = parcel.readString();
	    this._owner = parcel.readString();
	    this._name = parcel.readString();
	    this._image = parcel.readString();
	    this._imageTimestamp = parcel.readString();
	    
        // The MemberId class loader is needed so readArrayList can rebuild the Parcelable entries.
        ArrayList<MemberId> members = parcel.readArrayList(MemberId.class.getClassLoader());
        if(members != null){
            _memberIds.addAll(members);
        }
        
        String[] memberArr = parcel.createStringArray();
        if(memberArr != null){
            for(String s : memberArr){
                _members.add(s);
            }
        }
	    
        // readTypedList fills an existing list, so a fresh one is made first; it reads back the
        // length-prefixed layout that writeTypedArray produced.
        this._userData = new ArrayList<UserData>();
        parcel.readTypedList((ArrayList<UserData>) this._userData, UserData.CREATOR);
        initSecurityManager();
	}
		
	
	public SCFriendGroupManager getManager(){
		return _manager;
	}

	
	
	/********************************************************
	 * Public
	 * 
	 *******************************************************/

    public static KeyPair loadKeyPair(Context context, String groupId){
        // Uses a separate manager bound to the given group id, so a caller can load a group's key
        // pair without building a group.
        C2SecurityManager sm= new C2SecurityManager(groupId);
        sm.loadKeyPair(context);
        return sm.getKeyPair();
    }
	
	/**
	 * Called whenever the id is set. It binds the manager to this id and loads any stored key
	 * pair, and it fails fast when there is no id.
	 */
	private void initSecurityManager(){
	    if(_id == null)
	        throw new IllegalStateException("_id is null");
	    
	    _securityManager = new C2SecurityManager(_id);
	    _securityManager.setUserid(_id);
	    _securityManager.loadKeyPair(C2CallSdk.context());
	    
	}
	
	/**
	 * The Parcel round trip gives the copy its own collections and a new security manager. Any
	 * failure returns null, including IllegalStateException from a group without an id.
	 * setDataPosition(0) rewinds the parcel before reading, and recycle in finally returns it to
	 * the pool on every path.
	 */
	@Override
	public SCFriendGroup clone(){
        Parcel parcel = Parcel.obtain();
        try {
            this.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new SCFriendGroup(parcel);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally{          
            parcel.recycle();
        }
    }
	
	/********************************************************
	 * Overrides/Implements 
	 * 
	 *******************************************************/
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Order must match the Parcel constructor: five strings, member id list, member string array,
	 * then typed user data array.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	    parcel.writeString(_id);
	    parcel.writeString(_owner);
	    parcel.writeString(_name);
	    parcel.writeString(_image);
	    parcel.writeString(_imageTimestamp);
	    // writeList takes a List, so the member id set is copied into an ArrayList first.
	    parcel.writeList(new ArrayList<MemberId>(_memberIds));
	    parcel.writeStringArray(_members.toArray(new String[_members.size()]));	    
	    
	    // The array is sized through getUserDataSize; a null user data list is written as a null
	    // typed array.
	    UserData[] arrUserData = _userData != null ? _userData.toArray(new UserData[this.getUserDataSize()]) : null; 
	    parcel.writeTypedArray(arrUserData, 0);
	}
	
    public C2SecurityManager getSecurityManager() {
        return _securityManager;
    }
    
    public int getUserDataSize() {
        return _userData != null ? _userData.size() : 0;
    }

	
	public String getId() {
        return _id;
    }

    /**
     * Changing the id rebinds the security manager and reloads the key pair for the new id; a null
     * id throws.
     */
    public void setId(String id) {
        _id = id;
        initSecurityManager();
    }

    public String getOwner() {
		return _owner;
	}

	/**
	 * The owner may be stored as either an email or a user id, so both forms are checked against
	 * the current profile.
	 */
	public boolean isOwner(){
        return SCProfileHandler.instance().isProfileUserEmail(_owner) || SCProfileHandler.instance().isProfileUserId(_owner);
	}
	
	public void setOwner(String owner) {
		this._owner = owner;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getImage() {
		return _image;
	}

	public void setImage(String image) {
		this._image = image;
	}

	public Set<String> getMembers() {
		return _members;
	}

	/**
	 * Stores the set that is passed in, not a copy, so later changes by the caller show up in this
	 * group.
	 */
	public void setMembers(Set<String> members) {
		this._members = members;
	}

	public Set<MemberId> getMemberIds() {
		return _memberIds;
	}

	public void setMemberIds(Set<MemberId> memberIds) {
		this._memberIds = memberIds;
	}
	

    /**
     * Linear search for an exact key match that returns the first hit. A null list or an empty key
     * gives null.
     */
    public UserData getUserData(String key) {
        if(_userData == null || StringExtra2.isEmpty(key))
            return null;
        for(UserData d : _userData){
            if(key.equals(d.getKey())){
                return d;
            }
        }
        return null;        
    }
    
    public Collection<UserData> getUserData() {
        return _userData;
    }
    
    public String getUserDataValue(String key){
        UserData ud = getUserData(key);
        return ud != null ? ud.getValue() : null;
    }
    
    /**
     * Updates the first entry with this key or appends a new one, so this path never creates a
     * duplicate key.
     */
    public void setUserData(String key, String value, boolean isPublic){
        if(_userData == null){
            _userData = new ArrayList<SCFriendGroup.UserData>();
        }
        UserData ud = getUserData(key);
        if(ud != null){
            ud.setValue(value);
            ud.setPublic(isPublic);
        }else{
            _userData.add(new UserData(key, value, isPublic));
        }
    }

    
    /**
     * Matches by prefix rather than exact key: the first entry whose key starts with the argument
     * is found, then removed through key equality. For example, "PK-" would remove only one
     * wrapped key.
     */
    public boolean deleteUserData(String key){
        if(StringExtra2.isEmpty(key) || _userData == null)
            return false;
        
        UserData rem = null;
        for(UserData d : _userData){
            if(d.getKey() != null && d.getKey().startsWith(key)){
                rem = d;
                break;
            }
        }
        return rem != null ? _userData.remove(rem) : false;
    }
    
    /**
     * removeAll uses UserData equality, so every entry whose key equals a key in data is removed.
     */
    public boolean deleteUserData(Collection<UserData> data){
        return data != null && _userData != null ? _userData.removeAll(data) : false; 
    }
    
    public boolean deleteUserData(UserData data){
        return data != null && _userData != null ? _userData.remove(data) : false;
    }

    /**
     * Compares without regard to case; a missing entry gives null, which reads as not public.
     */
    public boolean isPublicGroup(){
        return "true".equalsIgnoreCase(getUserDataValue(ATTR_PUBLIC_GROUP));
    }
    
    /**
     * Turning it off removes the entry rather than storing "false"; isPublicGroup treats both the
     * same way.
     */
    public void setPublicGroup(boolean b){
        if(b){
            setUserData(ATTR_PUBLIC_GROUP, "true", true);
        }else{
            deleteUserData(ATTR_PUBLIC_GROUP);

        }
        Ln.d("fc_tmp", "SCFriendGroup.setPublicGroup() - id: %s, public: %b", getId(), isPublicGroup());        
    }
    
    /**
     * Copies into a new list so the caller's collection is not shared; null resets to an empty
     * list.
     */
    public void setUserData(Collection<UserData> data){
       if(data == null){
           _userData = new ArrayList<SCFriendGroup.UserData>();
       }else{
           this._userData = new ArrayList<UserData>(data);
       }
    }
    
    /**
     * Only adds ids and never removes any, so members already in _members stay even when they have
     * no MemberId.
     */
    private void syncMembers(){
        if(_memberIds != null){
            for(MemberId m : _memberIds){
                _members.add(m.id);
            }
        }
    }
    
	/**
	 * Rebuilds _memberIds from friend database rows for the ids in _members, so members with no
	 * row are dropped. Entries are collected in tmp and added after the clear. toXml calls it only
	 * on a clone.
	 */
	private void fillGroupDetails() {
	    Set<MemberId> tmp = new HashSet<MemberId>();
	    List<SCFriendData> friends = getFriendDataOfMembers();
	    _memberIds.clear();
	    
	    if(friends != null){
	        for(SCFriendData curFriend : friends){
	            MemberId curId;
	            try {
	                curId = new MemberId(curFriend.getFirstname(), curFriend.getLastname(), curFriend.getEmail(), curFriend.getId());
	                tmp.add(curId);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	        }	        
	    }	    
	    
	    SCProfile p = SCProfileHandler.instance().getProfile();
	    if(p == null){
	        Ln.w("fc_tmp",  "* * * Warning: SCFriendGroup.fillGroupDetails() - profile is null!");
	    }
	    
	    // The current user is added from the profile, and only when the profile id is one of the
	    // members.
	    if(p != null && _members.contains(p.getId())){
	        MemberId memberId = new MemberId(p.getFirstName(), p.getLastName(), p.getEmail(), p.getId());
	        tmp.add(memberId);
	    }
	    _memberIds.addAll(tmp);

	}
	   
	    /**
	     * Runs an IN query on the "_id" column with all member ids. Any exception gives an empty
	     * list rather than partial results.
	     */
	    public List<SCFriendData> getFriendDataOfMembers(){
	        CloseableIterator<SCFriendData> it = null;
	        List<SCFriendData> list = null;	        
	        try{
	            list = new ArrayList<SCFriendData>();
	            Dao<SCFriendData, String> dao = DatabaseHelper.getObservableDao(C2CallSdk.instance().getContext(), SCFriendData.class);
	            QueryBuilder<SCFriendData, String> qb = dao.queryBuilder();
	            qb.selectColumns(SCFriendData.PROJECTION_ALL)
	              .where().in("_id", _members);

	            it = dao.iterator(qb.prepare());
	            while(it.hasNext()){
	                list.add(it.next());
	            }
	        }catch(Exception e){
	            if(it != null){
	                it.closeQuietly();
	            }
	            list = new ArrayList<SCFriendData>();
	        }
	        return list;
	    }
	    
		
	/**
	 * Any existing key pair is removed first, so both true and false discard the old keys. With
	 * true, a new pair is made, the private key is wrapped for each member and the public key is
	 * published. With false, the wrapped keys and the public key entry are deleted. Returns false
	 * only when generating or wrapping threw.
	 */
	public boolean enableSecurity(boolean b){
	    Ln.d("fc_tmp", "SCFriendGroup.enableSecurity() - isSecure: %b", b);	    
		boolean ok = true;
		    if(_securityManager.hasKeyPair()){
		    	_securityManager.removeKeyPair(C2CallSdk.context());
		    }
		
		    if(b){		        
	            try {
	                Ln.d("fc_tmp", "SCFriendGroup.enableSecurity() - generating keypair...");
	                KeyPair kp = _securityManager.generateKeyPair(C2CallSdk.context());
	                Ln.d("fc_tmp", "SCFriendGroup.enableSecurity() - generating keypair... - done.");
	                // Must run after generateKeyPair, because setWrappedPK throws while the
	                // manager reports no key pair.
	                this.generateWrappedPKs();
	                
	                PublicKey publicKey = kp.getPublic();
	                setPublicKey(publicKey);
	            } catch (Exception e) {
	                e.printStackTrace();
	                ok = false;
	            }		        
		    }else{
		        this.clearWrappedPKs();	
		        deleteUserData(USERDATA_PUBLIC_KEY);
		    }
		    return ok;
	}

	/**
	 * Returns the Base64 string stored by setPublicKey, or null when security is off.
	 */
	public String getPublicKey(){
	    return getUserDataValue(USERDATA_PUBLIC_KEY);
	}
	
    public void setPublicKey(PublicKey key){
        if(key == null){
            deleteUserData(USERDATA_PUBLIC_KEY);
        }else{
            // NO_WRAP keeps the Base64 on one line with no breaks, as it is stored as XML element
            // text.
            String keyString = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
            setUserData(USERDATA_PUBLIC_KEY, keyString, true);
        }
    }	
	
	
    /**
     * Clears all "PK-" entries, then stores the group private key encrypted for each member under
     * "PK-" plus the member id. The current user's key comes from the profile and others from the
     * friend database. A failure for one member is logged and skipped. Returns a map from member
     * to wrapped key.
     */
    private Map<String, String> generateWrappedPKs(){
        Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()...");
        Map<String, String> map = new HashMap<String, String>();
        
        clearWrappedPKs();
        
        String curPk;
        for(String m : _members){
            Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()... - cur member: %s", m);
            try{
                if(SCProfileHandler.instance().isProfileUserId(m)){
                    Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()... - cur member is profile: %s", m);                    
                    SCProfile profile = SCProfileHandler.instance().getProfile();
                    String wrapped = setWrappedPK(profile.getId(), profile.getPublicKeyString());
                    Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs() - Profile key:\n\t%s\n\t%s", profile.getPublicKeyString(), wrapped);
                    map.put(m, wrapped);
                    
                }else{
                    // Returns null, and stores nothing, for members with no public key in the
                    // database.
                    curPk = setWrappedPK(m);
                    if(curPk != null){
                        map.put(m, curPk);
                    }
                }                
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()... done.");        
        return map;
    }	
	
    /**
     * Looks up the group's own id in the friend table; returns null when there is no row or the
     * query fails.
     */
    public SCFriendData getGroupUser(){
        try {
            return SCFriendData.dao().queryForId(_id);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
	/**
	 * Returns true only when the wrapped keys were made again. The checks run in order: a key pair
	 * is present, the current user id is the owner (unlike isOwner, email is not checked), members
	 * are present, and a group row exists.
	 */
	public boolean updateWrappedPKs(){
	    boolean ok = false;
	    KeyPair keyPair = _securityManager.getKeyPair();
	    
	    if(keyPair == null){
            Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - this group has no private key -> ignore");	      
	        return ok;
	    }
	    
	    if(!SCProfileHandler.instance().isProfileUserId(getOwner())){
            Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - we are not the owner of this group!");            
            return ok;	        
	    }
	    
	    if(_members == null){
            Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - no member details found for this group!");            
            return ok;	        
	    }
	    
	    SCFriendData group = getGroupUser();
	    if(group == null){
            Ln.e("fc_tmp", "* * * Error: SCFriendGroup.udpateWrappedPKs() no group user found for this group: %s", _id);            
	        return ok;
	    }
	    String wrappedPk;
        for(String m : _members){
            Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs()... - cur member: %s", m);
            try{
                wrappedPk = getWrappedPK(m);
                // For the current user, a wrapped key that decrypts to empty or fails to decrypt
                // means the user's own key changed, so everything is wrapped again.
                if(SCProfileHandler.instance().isProfileUserId(m)){
                    Ln.d("fc_tmp", "SCFriendGroup.generateWrappedPKs()... - cur member is profile: %s", m);
                    Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - Profile key:\n\t%s\n\t%s", SCProfileHandler.instance().getProfile().getPublicKeyString(), wrappedPk);                    
                    
                    try {
                        String decryptedKey = UserSecurityManager.getInstance().decryptMessage(wrappedPk);
                        Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - decryptedKey length: %d", decryptedKey != null ? decryptedKey.length() : -1);
                        if(StringExtra2.isEmpty(decryptedKey)){
                            Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - Decrypted key is empty. Looks like our own key changed -> update");
                            ok = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - Looks like our own key changed -> update");
                        ok = true;
                        break;
                    }
                }else{                    
                    SCFriendData user = SCFriendData.dao().queryForId(m);                    
                    
                    Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - timestamps: %d / %d, compare: %d", group.getDbtStamp(), user.getDbtStamp(), group.getDbtStamp() - user.getDbtStamp());
                    // Database timestamps decide the rest. With group 100 and user 120 the user
                    // row is newer, so the loop breaks and keys are made again; with user 80 this
                    // member is skipped. Equal stamps also count as newer.
                    if(user.getDbtStamp() < group.getDbtStamp())
                        continue;
                    
                    Ln.d("fc_tmp", "SCFriendGroup.udpateWrappedPKs() - this user is newer than the group. user: %s, group: %s", user.getId(), group.getId());                    
                    ok = true;
                    break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }	    
	    
	    if(ok){
	        generateWrappedPKs();	        
	    }
	    
	    return ok;
	}
	

	/**
	 * A member "abc" is stored under "PK-abc".
	 */
	public String getWrappedPK(String member){
	    return getUserDataValue(PK_PREFIX + member);
	}
	
	/**
	 * Looks up the member's public key in the friend database and wraps for them only when both id
	 * and key are non-empty. Otherwise, or when the lookup fails, it returns null.
	 */
	public String setWrappedPK(String member){
	    String key = null;
	    
	    if(StringExtra2.isEmpty(member)){
	        return key;
	    }
        SCFriendData user;
        try {
            user = SCFriendData.dao().queryForId(member);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }	    
	        
	    if(user != null && !StringExtra2.isAnyEmpty(user.getId(), user.getPublicKey())){
	        key = setWrappedPK(user.getId(), user.getPublicKey());
	    }else{
	        Ln.d("fc_tmp", "SCFriendGroup.setWrappedPK()... - no pub_key found for: %s", user);
	    }        
	    
	    return key;
	}	
	
	/**
	 * Precondition: the group has a key pair, or IllegalStateException is thrown. The private key
	 * is encoded as Base64 and encrypted with the member's public key, then stored as a public
	 * entry. An empty pubkey returns null and stores nothing. An encryption failure is rethrown
	 * unchecked.
	 */
	public String setWrappedPK(String member, String pubkey){
	    Ln.d("fc_tmp", "SCFriendGroup.setWrappedPK() - user: %s, key: %s", member, pubkey);
	    if(!_securityManager.hasKeyPair()){
            throw new IllegalStateException("This group has no keypair - group: " + _id);	        
	    }
	    String key = null;
	    
	    if(!StringExtra2.isEmpty(pubkey)){
	        String groupPk = Base64.encodeToString(_securityManager.getKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);

	        try {
	            key = C2SecurityManager.encryptMessageBase64(groupPk, pubkey);
	            Ln.d("fc_tmp", "SCFriendGroup.setWrappedPK() - wrappedKey: %s", key);
	        } catch (Exception e) {
	            e.printStackTrace();
	            throw new RuntimeException(e);
	        }
	        setUserData(PK_PREFIX + member, key, true);
	    }        
	    return key;
	}
	
	
	/**
	 * Entries are collected first and removed afterwards, because removing from the list while
	 * looping over it would throw ConcurrentModificationException. Requires a non-null user data
	 * list.
	 */
	private void clearWrappedPKs(){
	    final List<UserData> tmp = new ArrayList<SCFriendGroup.UserData>();
	    for(UserData d : _userData){
	        if(d.getKey() != null && d.getKey().startsWith(PK_PREFIX)){
	            tmp.add(d);
	        }
	    }
	    
        this.deleteUserData(tmp);
	    
	}
	
	/**
	 * Strips the prefix to map member ids to wrapped keys, so "PK-abc" becomes the key "abc".
	 */
	private Map<String, String> getWrappedPKs(){
	    Map<String, String> map = new HashMap<String, String>();
	    
	    if(_userData != null){
	        for(UserData d : _userData){
	            String curKey = d.getKey();
	            if(curKey.startsWith(PK_PREFIX)){
	                curKey = curKey.substring(PK_PREFIX.length());
	                map.put(curKey, d.getValue());
	            }
	        }
	        
	    }
	    
	    return map;
	}
	
    /**
     * Fills member details by default; toString uses this form.
     */
    public String toXml(){
        return toXml(true);
    }

	/**
	 * Works on a clone so fillGroupDetails never changes this object's _memberIds. Any failure
	 * gives null, including a group without an id, whose clone is null.
	 */
	public String toXml(boolean fillDetails){
		String xml = null;		
		try{
		    SCFriendGroup tmp = this.clone();
		    if(fillDetails){
		        tmp.fillGroupDetails();		        
		    }
			xml = XmlSerializer.toXml(tmp);		
			Ln.d("fc_tmp", "FrienCallerGroup.toXml() - xml: %s", xml);
		}
		catch(Exception e){
			e.printStackTrace();
			xml = null;
		}
		return xml;
	}
	
	/**
	 * Parsing goes through the no-argument constructor, so _members is rebuilt from the MemberId
	 * entries and the security manager is set up afterwards. XML without Groupid makes
	 * initSecurityManager throw, and null is returned.
	 */
	public static SCFriendGroup fromXml(String xml){
		SCFriendGroup group = null;		
		try{
			Ln.d("fc_tmp", "FrienCallerGroup.fromXml() - %s", xml);
			group = XmlSerializer.fromXml(SCFriendGroup.class, xml);
			if(group == null)
			    return null;
			
			group.syncMembers();
			Ln.d("fc_tmp", "FrienCallerGroup.fromXml() - memberIds: %d, members: %d", group.getMemberIds() != null ? group.getMemberIds().size() : -1, group.getMembers() != null ? group.getMembers().size() : -1);
			group.initSecurityManager();
			
		}
		catch(Exception e){
			e.printStackTrace();
			group = null;
		}
		
		return group;
	}

	
	/********************************************************
	 * Overrides 
	 * 
	 *******************************************************/
 
	   
	   @Override
       public String toString() {
           // Gives the full XML with member details, so it queries the database and may return
           // null.
           return toXml();
       }
	
	
	/**
	 * Lets Android rebuild groups from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<SCFriendGroup> CREATOR = new Parcelable.Creator<SCFriendGroup>() {
		
		@Override
		public SCFriendGroup[] newArray(int size) {
			return new SCFriendGroup[size];
		}
		
		@Override
		public SCFriendGroup createFromParcel(Parcel parcel) {
			return new SCFriendGroup(parcel);
		}
	};
		
}
