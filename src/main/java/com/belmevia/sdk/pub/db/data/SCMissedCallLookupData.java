/*
 * Stores a database row that pairs a string id with a user id and a long time value in the
 * "c2call_missed_call_lookup" table. Rows are reachable under "missed_call_lookups" and sort by
 * time value ascending by default. Each instance owns its own SCMissedCallLookupManager built with
 * a reference to itself.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Root;

/**
 * <p>
 * Lookup table for missed calls: maps an id to a userid and a time value.
 * </p>
 */
@UriPaths({ "missed_call_lookups", "missed_call_lookups/#" })
@DefaultSortOrder(value = SCMissedCallLookupData.TIMEVALUE + " ASC")
@Root(strict = false)
@DatabaseTable(tableName = "c2call_missed_call_lookup")
public class SCMissedCallLookupData extends SCBaseData<String> {

	public static final String ENTITY = "missed_call_lookup";
	public static final String ENTITY_PL = "missed_call_lookups";
	
    public static final String TIMEVALUE = "timevalue";
    public static final String USERID = "userid";

    // The entries follow the column order _id, userid, timevalue. Callers that read cursor columns
    // by position depend on this order.
    public static final String[] PROJECTION_ALL = { "_id", 
    	SCMissedCallLookupData.USERID,
    	SCMissedCallLookupData.TIMEVALUE,
    };

    // ID
    @DatabaseField(id = true, columnName = "_id")
    private String _id;

    // Userid
    @DatabaseField(columnName = USERID, index = true)
    private String _userid;
    
    // Time value
    @DatabaseField(columnName = TIMEVALUE, index = true)
    private long _timeValue;

	// DAO-Manager
    private final SCMissedCallLookupManager _manager = new SCMissedCallLookupManager(this);

	/*
     *
     * Empty Constructor
     */
    public SCMissedCallLookupData() {
    }

    // Sets all three persisted fields in one step. No check is made on the id or userid, so null
    // values are stored as given.
    public SCMissedCallLookupData(String id, String userid, long timeValue) {
    	_id = id;
    	_userid = userid;
    	_timeValue = timeValue;
    }
    
    public SCMissedCallLookupManager getManager() {
        return _manager;
    }

    // Returns the shared observable DAO registered for this class in DatabaseHelper.
    public static ObservableDao<SCMissedCallLookupData, String> dao() {
        return DatabaseHelper.getDefaultDao(SCMissedCallLookupData.class);
    }

   
    @Override
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }
 
	// The time value column is indexed, so queries that range over or sort by this value can use
	// the index.
	public long getTimevalue() {
		return _timeValue;
	}

	public void setTimevalue(long timevalue) {
		this._timeValue = timevalue;
	}

	
    public String getUserid() {
		return _userid;
	}

	public void setUserid(String id) {
		this._userid = id;
	}


}
