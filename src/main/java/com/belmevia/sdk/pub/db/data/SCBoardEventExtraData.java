/*
 * Stores an extra record for a board event in table "c2call_event_extra", holding a generated Long
 * id and an integer action type. Events point to it through their extra_id foreign column and
 * reach it with getExtra().
 */
package com.belmevia.sdk.pub.db.data;

import android.provider.BaseColumns;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "c2call_event_extra")
@UriPaths(value = {SCBoardEventExtraData.ENTITY_PL, SCBoardEventExtraData.ENTITY_PL + "/#"})
public class SCBoardEventExtraData 
	extends SCBaseData<Long>{
	
	
	public static final String ENTITY = "event_extra";
	public static final String ENTITY_PL = "event_extras";
	public static final String ACTION_TYPE = "action_type";
	
	// generatedId lets the database assign the id on insert, so the id stays null until the row is
	// created.
	@DatabaseField(columnName = BaseColumns._ID, generatedId = true)
	private Long _id;
	
	// A primitive int, so it reads as 0 whenever no action type was set.
	@DatabaseField(columnName = ACTION_TYPE, canBeNull = true)
	private int _actionType;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public int getActionType() {
		return _actionType;
	}

	public void setActionType(int actionType) {
		this._actionType = actionType;
	}
	
	public static ObservableDao<SCBoardEventExtraData, Long> dao(){
		return DatabaseHelper.getDefaultDao(SCBoardEventExtraData.class);
	}
	
	
	
}
