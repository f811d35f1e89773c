/*
 * Records a friend id as dirty in table "c2call_dirtyfriend", one row per caller-supplied string
 * id, with a modification time and a dirty flag. Rows are read and written through the DAO
 * returned by dao().
 */
package com.belmevia.sdk.pub.db.data;

import android.provider.BaseColumns;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "c2call_dirtyfriend")
@UriPaths(value = {SCDirtyFriendData.ENTITY_PL, SCDirtyFriendData.ENTITY_PL + "/#"})
public class SCDirtyFriendData 
	extends SCBaseData<String>{
	
	public final static String ENTITY = "dirtyfriend";
	public final static String ENTITY_PL = "dirtyfriends";
	public final static String UESER_ID = "userid";
	public final static String MOD_TIME = "mod_time";
	public final static String DIRTY = "dirty";
	
	@DatabaseField(columnName = BaseColumns._ID, id = true)
	private String _id;
	
	@DatabaseField(columnName = MOD_TIME, canBeNull = true)
	private long _modTime;
	
	@DatabaseField(columnName = DIRTY,canBeNull = true)
	private boolean _dirty;
	
	// ORMLite needs this empty constructor to build rows while reading; fields then keep their
	// defaults, false and 0, until they are filled.
	public SCDirtyFriendData(){
		
	}
	
	// A record created by id starts dirty with modification time 0, and stays dirty until
	// setDirty(false) is stored.
	public SCDirtyFriendData(String id){
		_id = id;
		_modTime = 0;
		_dirty = true;
	}
	

	@Override
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public long getModTime() {
		return _modTime;
	}

	public void setModTime(long modTime) {
		this._modTime = modTime;
	}

	public boolean isDirty() {
		return _dirty;
	}

	public void setDirty(boolean dirty) {
		this._dirty = dirty;
	}

	public static ObservableDao<SCDirtyFriendData, String> dao(){
		return DatabaseHelper.getDefaultDao(SCDirtyFriendData.class);
	}
}
