/*
 * Holds one board event, stored in table "c2call_event" through ORMLite and also filled from XML
 * where a field has an @Element mapping. Because the XML root is not strict, unknown elements are
 * ignored. The column-name constants serve both the field mappings and PROJECTION_ALL, so renaming
 * one changes the schema and the queries together. The friend, media and secure-message references
 * are foreign rows that load together with the event. Behaviour lives in an SCBoardEventManager
 * built around this instance.
 */
package com.belmevia.sdk.pub.db.data;

import android.provider.BaseColumns;

import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "c2call_event")
@UriPaths(value = {SCBoardEventData.ENTITY_PL, SCBoardEventData.ENTITY_PL + "/#"})
@DefaultSortOrder(value = "timevalue ASC")
@Root(strict = false)
public class SCBoardEventData 
	extends SCBaseData<String>{
	
	public static final String ENTITY = "event";
	public static final String ENTITY_PL = "events";
	
	public static final String TIMEVALUE = "timevalue";
	public static final String EVENT_TYPE 	= "type";
	public static final String USERID 		= "userid";
	public static final String MEDIA_TYPE 	= "media_type";
	public static final String MEDIA 		= "media_id";
	public static final String DESCRIPTION = "description";
	public static final String EXTRA = "extra_id";
	public static final String STATUS 		= "status";
	public static final String DURATION 	= "duration";
	public static final String CONTACT 		= "contact";
	public static final String ORIGINAL_SENDER 	= "osender";
	public static final String MISSED 		= "missed";
	public static final String XCALLERID 	= "xcallerid";
	public static final String LINE 		= "line";
	public static final String MULTI_PART = "muiltipart";
	public static final String SECURE_MESSAGE = "secmessage";
	public static final String TOTAL_CHARGE = "charge";
	
	// PROJECTION_ALL leaves out MULTI_PART because that name belongs to a foreign collection, not
	// to a column of this table.
	public final static String[] PROJECTION_ALL = new String[]{
		BaseColumns._ID,
		EVENT_TYPE,
		MEDIA_TYPE,
		CONTACT,
		USERID,
		TIMEVALUE,
		DURATION,
		MISSED,
		STATUS,
		DESCRIPTION,
		EXTRA,
		MEDIA,
		ORIGINAL_SENDER,
		XCALLERID,
		LINE,
		TOTAL_CHARGE,
		SECURE_MESSAGE
	};

	
	// The manager is neither a DatabaseField nor an Element, so it is never stored or parsed; it
	// is created once per instance and holds this event.
	private final SCBoardEventManager _manager = new SCBoardEventManager(this);
	
	// The primary key is a caller-supplied string rather than a generated value; in XML it is read
	// from EventId.
	@DatabaseField(
			columnName = BaseColumns._ID,
			id = true)
	@Element(name = "EventId", required = false)
	private String _id;
	
	@DatabaseField(
			columnName = EVENT_TYPE, 
			index = true,
			canBeNull = true)
	@Element(name = "EventType", required = false)
	private String _type;
	
	// The contact column holds the friend's _ID, and foreignAutoRefresh loads the whole
	// SCFriendData with the event; the XML Contact value goes to USERID instead.
	@DatabaseField(
			columnName = CONTACT, 
			foreign = true, 
			foreignAutoRefresh = true, 
			foreignColumnName = BaseColumns._ID,
			canBeNull = true)
	private SCFriendData _friend;
	
	@DatabaseField(
			columnName = USERID, 
			index = true,
			canBeNull = true)
	@Element(name = "Contact", required = false)
	private String _userid;	
	
	// Primitive fields such as this one stay 0 or false when their optional XML element is absent.
	@DatabaseField(
			columnName = TIMEVALUE, 
			index = true,
			canBeNull = true)
	@Element(name = "Timevalue", required = false)
	private long _timestamp;
	
	@DatabaseField(columnName = DURATION,
			canBeNull = true)
	@Element(name = "Duration", required = false)
	private long _duration = 0;
	
	@DatabaseField (
			columnName = MISSED, 
			index = true,
			canBeNull = true)
	@Element(name = "Missed", required = false)
	private boolean _missed;

	@DatabaseField  (
			columnName = STATUS,
			canBeNull = true)
	@Element(name = "Status", required = false)
	private int _status;

	@DatabaseField (
				columnName = DESCRIPTION,
				canBeNull = true
			)
	@Element(name = "Description", required = false)
	private String _description;
	
	// Unlike the other references, extra is not auto-refreshed, so after a load only its id is set
	// until it is refreshed.
	@DatabaseField(
				columnName = EXTRA,
				foreign = true,
				canBeNull = true)
	
	private SCBoardEventExtraData _extra;
	
	@DatabaseField(
			columnName = MEDIA,
			foreign = true,
			foreignAutoRefresh = true,
			foreignColumnName = BaseColumns._ID,
			canBeNull = true)
	private SCMediaData _mediaData;
	
	// Media type has no XML mapping and is a nullable Integer, so null means unset rather than 0.
	@DatabaseField(
			columnName = MEDIA_TYPE,
			index = true,
			canBeNull = true)
	private Integer _mediaType;

	@DatabaseField(
			columnName = ORIGINAL_SENDER,
			canBeNull = true)
	@Element(name = "OriginalSender", required = false)
	private String _originalSender;
	
	@DatabaseField(
			columnName = XCALLERID,
			canBeNull = true)
	private String _xcallerid;
	
	@DatabaseField(
			columnName = LINE,
			canBeNull = true)
	@Element(name = "Line", required = false)
	private String _line;
	
	@DatabaseField(
			columnName = SECURE_MESSAGE,
			foreign = true,
			foreignAutoRefresh = true,
			foreignColumnName = BaseColumns._ID,
			canBeNull = true)
	private SCSecureMessageData _secureMessage;
	
	// The charge is held as a BigDecimal to keep decimal amounts exact.
	@DatabaseField(
			columnName = TOTAL_CHARGE,
			canBeNull = true)
	@Element(name = "TotalCharge", required = false)
	private BigDecimal _totalCharge;
	
	// eager=true loads every related multipart row together with the event; only ORMLite fills
	// this collection, since it has no setter.
	@ForeignCollectionField(columnName = MULTI_PART, eager = true)
	private ForeignCollection<SCMultiPartData> _multipart;
	
	
	// Fetches the default DAO for this entity class from DatabaseHelper.
	public static ObservableDao<SCBoardEventData, String> dao(){
		return DatabaseHelper.getDefaultDao(SCBoardEventData.class);
	}
	
	// ORMLite and the XML parser create rows through this no-argument constructor and then fill
	// the fields.
	public SCBoardEventData(){
		
	}
	
	public SCBoardEventData(SCBoardEventData data){
		
	}
	
	// Used for new events: after setting the id it asks the manager to create or get the media and
	// secure-message data, which the other constructors do not do.
	public SCBoardEventData(String id){
		setId(id);
		_manager.createOrGetMediaData();
		_manager.createOrGetSecureMessageData();
	}


	@Override
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getUserid() {
		return _userid;
	}

	public void setUserid(String userid) {
		this._userid = userid;
	}

	public long getTimestamp() {
		return _timestamp;
	}

	public void setTimestamp(long timestamp) {
		this._timestamp = timestamp;
	}

	public long getDuration() {
		return _duration;
	}

	public void setDuration(long duration) {
		this._duration = duration;
	}

	public boolean isMissed() {
		return _missed;
	}

	public void setMissed(boolean missed) {
		this._missed = missed;
	}

	public int getStatus() {
		return _status;
	}

	public void setStatus(int status) {
		this._status = status;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}
	

	public SCBoardEventExtraData getExtra() {
		return _extra;
	}

	public void setExtra(SCBoardEventExtraData extra) {
		this._extra = extra;
	}

	public SCMediaData getMediaData() {
		return _mediaData;
	}

	public void setMediaData(SCMediaData mediaData) {
		this._mediaData = mediaData;
	}

	public SCBoardEventManager getManager() {
		return _manager;
	}

	public SCFriendData getFriend() {
		return _friend;
	}

	public void setFriend(SCFriendData friend) {
		this._friend = friend;
	}

	public String getOriginalSender() {
		return _originalSender;
	}

	public void setOriginalSender(String originalSender) {
		this._originalSender = originalSender;
	}


	public Integer getMediaType() {
		return _mediaType;
	}

	public void setMediaType(Integer mediaType) {
		this._mediaType = mediaType;
	}

	public String getXcallerid() {
		return _xcallerid;
	}

	public void setXcallerid(String xcallerid) {
		this._xcallerid = xcallerid;
	}

	public String getLine() {
		return _line;
	}

	public void setLine(String line) {
		this._line = line;
	}
	
	
	public SCSecureMessageData getSecureMessage() {
		return _secureMessage;
	}

	public void setSecureMessage(SCSecureMessageData secureMessage) {
		this._secureMessage = secureMessage;
	}

	public BigDecimal getTotalCharge() {
		return _totalCharge;
	}

	public void setTotalCharge(BigDecimal totalCharge) {
		this._totalCharge = totalCharge;
	}
	

	public ForeignCollection<SCMultiPartData> getMultiPart() {
		return _multipart;
	}


	@Override
	public String toString() {
		// Shows identifying and text fields plus the action type obtained from the manager; media,
		// friend and charge are left out.
		String result = "SCBoardEventData{" +
				"_id='" + _id + '\'' +
				", _type='" + _type + '\'' +
				", _description='" + _description + '\'' +
				", _xcallerid='" + _xcallerid + '\'' +
				", _line='" + _line + '\'' +
				", _userid='" + _userid + '\'' +
				", _actionType='" + _manager.getActionType() + '\'' + 
				'}';
		return result;
	}
	
	
}
