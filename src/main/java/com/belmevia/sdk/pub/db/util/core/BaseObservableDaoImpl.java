/*
 * Wraps ORMLite's BaseDaoImpl so that writes made through this DAO tell registered
 * java.util.Observer listeners that the table changed. The overridden write methods first run the
 * inherited operation and only then call notifyObservers, which is where the shared
 * _enableNotification flag decides whether anything is sent. Notifications carry no payload, so
 * listeners learn that something changed but not which row. Listeners attach through addObserver
 * and deleteObserver, and those calls pass straight to the per-instance ChangeObservable.
 */
package com.belmevia.sdk.pub.db.util.core;

import com.belmevia.sdk.lib.events2.ChangeObservable;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Observer;

public class BaseObservableDaoImpl<T, ID> extends BaseDaoImpl<T, ID> implements ObservableDao<T, ID> {

	/**
	 * Each DAO instance has its own observable. Observers therefore only hear about writes made
	 * through this exact instance, not through other DAOs for the same table.
	 */
	private final ChangeObservable _observable = new ChangeObservable();
	
	private boolean _enableNotification;

	/**
	 * Creates a new BaseObservableDaoImpl.
	 * 
	 * @param connectionSource Connection source for the ORMLite API
	 * @param tableConfig The configuration for this DAO
	 * @throws SQLException On Exceptions
	 */
	public BaseObservableDaoImpl(ConnectionSource connectionSource,
			DatabaseTableConfig<T> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
		// Notifications start out enabled. Without this line the boolean field would default to
		// false and no observer would ever be called.
		_enableNotification = true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belmevia.sdk.pub.db.util.core.ObservableDao#enableNotification(boolean)
	 */
	@Override
	public synchronized void enableNotification(boolean enable){
		_enableNotification = enable;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#create(java.lang.Object)
	 */
	@Override
	public int create(T data) throws SQLException {
	    int result = super.create(data);
	    // Notifies after every successful insert, whatever row count is returned. If super.create
	    // throws, this line is skipped and nobody is notified.
	    notifyObservers();
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#createIfNotExists(java.lang.Object)
	 */
	@Override
	public T createIfNotExists(T data) throws SQLException {
		// Passes straight through, and no notification call is added at this level.
		return super.createIfNotExists(data);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#createOrUpdate(java.lang.Object)
	 */
	@Override
	public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
		return super.createOrUpdate(data);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#update(java.lang.Object)
	 */
	@Override
	public int update(T data) throws SQLException {
	    int result = super.update(data);
	    // Together with the check below, an update reporting 0 rows still notifies when
	    // notifications are enabled, and 1 or more rows always reaches notifyObservers, which
	    // applies the flag itself.
	    if(_enableNotification && result == 0){
	    	notifyObservers();
	    }
	    
	    if(result > 0){
	    	notifyObservers();
	    }
	    
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#updateId(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int updateId(T data, ID newId) throws SQLException {
	    int result = super.updateId(data, newId);
	    // From here on, each write notifies only when the row count is positive. For example,
	    // deleteById on an id that does not exist returns 0 and sends nothing.
	    if(result > 0){
	    	notifyObservers();
	    }
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#delete(java.lang.Object)
	 */
	@Override
	public int delete(T data) throws SQLException {
	    int result = super.delete(data);
	    if(result > 0){
	    	notifyObservers();
	    }
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#delete(java.util.Collection)
	 */
	@Override
	public int delete(Collection<T> data) throws SQLException {
	    int result = super.delete(data);
	    if(result > 0){
	    	notifyObservers();
	    }
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#deleteById(java.lang.Object)
	 */
	@Override
	public int deleteById(ID id) throws SQLException {
	    int result = super.deleteById(id);
	    if(result > 0){
	    	notifyObservers();
	    }
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#deleteIds(java.util.Collection)
	 */
	@Override
	public int deleteIds(Collection<ID> ids) throws SQLException {
	    int result = super.deleteIds(ids);
	    if(result > 0){
	    	notifyObservers();
	    }
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#update(com.j256.ormlite.stmt.PreparedUpdate)
	 */
	@Override
	public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
	    int result = super.update(preparedUpdate);
	    if(result > 0){
	    	notifyObservers();
	    }
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#delete(com.j256.ormlite.stmt.PreparedDelete)
	 */
	@Override
	public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
	    int result = super.delete(preparedDelete);
	    if(result > 0){
	    	notifyObservers();
	    }
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.dao.BaseDaoImpl#updateRaw(java.lang.String, java.lang.String[])
	 */
	@Override
	public int updateRaw(String statement, String... arguments)
			throws SQLException {
	    int result = super.updateRaw(statement, arguments);
	    // The count is whatever the raw statement reports. Statements that change no rows, or
	    // report 0, send no notification.
	    if(result > 0){
	    	notifyObservers();
	    }
	    return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belmevia.sdk.pub.db.util.core.ObservableDao#notifyObservers()
	 */
	@Override
	public synchronized void notifyObservers(){
		// The flag is read under the same lock that enableNotification uses. With notifications
		// disabled, every write path above becomes silent.
		if(_enableNotification){
			_observable.countObservers();
			// The change is flagged before notifying, as in the java.util.Observable contract,
			// where observers are only called after a change has been marked.
			_observable.setChanged();
			_observable.notifyObservers();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.belmevia.sdk.pub.db.util.core.ObservableDao#addObserver(java.util.Observer)
	 */
	@Override
	public void addObserver(Observer observer) {
		_observable.addObserver(observer);
	}

	/*
	 * (non-Javadoc)
	 * @see com.belmevia.sdk.pub.db.util.core.ObservableDao#deleteObserver(java.util.Observer)
	 */
	@Override
	public void deleteObserver(Observer observer) {
		_observable.deleteObserver(observer);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belmevia.sdk.pub.db.util.core.ObservableDao#deleteObservers()
	 */
	@Override
	public void deleteObservers(){
		_observable.deleteObservers();
	}

	
	
}
