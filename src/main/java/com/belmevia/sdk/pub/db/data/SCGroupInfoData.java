/*
 * Table and XML mapping for a friend's group info that holds only a generated row id. Because
 * strict=false, the parser skips the GroupInfo element's children and none of their content is
 * kept.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * Group part of a friend entry (element GroupInfo); stored with the friend when it is created.
 */
@Root(name = "GroupInfo", strict = false)
@DatabaseTable(tableName = "c2call_groupinfo")
public class SCGroupInfoData extends SCBaseData<Long> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this id on insert, so it is null until the row is created; there is no
	 * setter.
	 */
	@DatabaseField(columnName = _ID, generatedId = true)
	private Long _id;

	public SCGroupInfoData() {
	}

	public static ObservableDao<SCGroupInfoData, Long> dao() {
		return DatabaseHelper.getDefaultDao(SCGroupInfoData.class);
	}

	@Override
	public Long getId() {
		return _id;
	}
}
