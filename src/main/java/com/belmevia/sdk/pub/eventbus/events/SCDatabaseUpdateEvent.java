/*
 * Announces a database change for a given class, tagged with a Type that names the kind of write
 * and with an optional data object. The constructors chain from the class alone, which gives
 * Type.Unspecified and null data, up to the full three-argument form.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.j256.ormlite.dao.Dao;

public class SCDatabaseUpdateEvent extends SCBaseEvent{

	public enum Type{
		Unspecified,
		Create,
		Update,
		UpdateId,
		Delete,
		DeleteById,
		DeleteIds,
		Raw;
	}
	
	/**
	 * Typed Class<?>, so the constructors accept any class, while setDaoClass only accepts
	 * subclasses of the ORMLite Dao.
	 */
	private Class<?> _daoClass;
	private Type _type;
	/**
	 * Stays null unless the three-argument constructor or setData supplies it.
	 */
	private Object _data;
	
	public SCDatabaseUpdateEvent(Class<?> daoClass){
		this(Type.Unspecified, daoClass);
	}
	
	public SCDatabaseUpdateEvent(Type type, Class<?> daoClass){
		this(type, daoClass, null);
	}
	
	public SCDatabaseUpdateEvent(Type type, Class<?> daoClass, Object data){
		_daoClass = daoClass;
		_type 	  = type;
		_data	  = data;
	}
	
	public Class<?> getDaoClass() {
		return _daoClass;
	}
	
	public  void setDaoClass(Class<? extends Dao> daoClass){
		_daoClass = daoClass;
	}
	
	public Type getType(){
		return _type;
	}
	
	public void setType(Type type){
		_type = type;
	}
	
	public Object getData(){
		return _data;
	}
	
	public void setData(Object data){
		_data = data;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SCDatabaseUpdateEvent{");
		sb.append("_type=").append(_type);
		sb.append(", _daoClass=").append(_daoClass);
		sb.append(", _data=").append(_data);
		sb.append('}');
		return sb.toString();
	}
}
