/*
 * Base class for persisted ORMLite entities whose identity is a typed id. Equality and hashing
 * depend only on getId().
 */
package com.belmevia.sdk.pub.db.data;

import android.provider.BaseColumns;

import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

public abstract class SCBaseData<T> implements BaseColumns, Serializable {

	public final static String TABLE_NAME_PFX = "c2call_";
	
	public static String getTableName(Class<? extends SCBaseData<?>> cls){
		// Returns null when the class carries no DatabaseTable annotation.
		DatabaseTable tbl = cls.getAnnotation(DatabaseTable.class);
		if(tbl != null){
			return tbl.tableName();
		}else{
			return null;
		}
	}
	
	public abstract T getId();
	
	@Override
	public boolean equals(Object o) {

		if(this == o)
			return true;
	
		if(o == null || getClass() != o.getClass())
			return false;
	
		SCBaseData that = (SCBaseData)o;

		// Two objects with null ids count as equal; a null id and a non-null id never do.
		return this.getId() != null ? this.getId().equals(that.getId()) : (that.getId() != null ? false : true);	
	}
	
	@Override
	public int hashCode() {
		
		return getId() != null ? getId().hashCode() : 0;
	}
}
