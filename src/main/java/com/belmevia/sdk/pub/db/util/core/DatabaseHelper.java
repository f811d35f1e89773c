/*
 * Manages one SQLite database through ORMLite for a fixed set of entity classes. On first creation
 * it makes one table per entity class, and on any version change it drops those tables and creates
 * them again. For each entity class it lazily builds and caches a plain DAO, an observable DAO and
 * an ORMLite table config in per-class maps, and invalidate or close empty those maps. Static
 * helpers find the instance held by the in-process content provider registered under an authority,
 * defaulting to C2CallContentProvider.AUTHORITY. Checked SQLExceptions are mostly rethrown as
 * unchecked android.database.SQLException carrying only the message.
 */
package com.belmevia.sdk.pub.db.util.core;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	/**
	 * Per-entity caches filled on first request. The maps are plain HashMaps with no locking.
	 */
	private final Map<Class<? extends SCBaseData<?>>, Dao<? extends SCBaseData<?>, ?>> daos = new HashMap<Class<? extends SCBaseData<?>>, Dao<? extends SCBaseData<?>, ?>>();
	private final Map<Class<? extends SCBaseData<?>>, ObservableDao<? extends SCBaseData<?>, ?>> observableDaos = new HashMap<Class<? extends SCBaseData<?>>, ObservableDao<? extends SCBaseData<?>, ?>>();
    private final Map<Class<? extends SCBaseData<?>>, DatabaseTableConfig<? extends SCBaseData<?>>> tableConfigs = new  HashMap<Class<? extends SCBaseData<?>>, DatabaseTableConfig<? extends SCBaseData<?>>>();
    
    /**
     * Entity classes whose tables are created on onCreate and dropped and recreated on onUpgrade.
     * The array order is the order in which tables are created.
     */
    private final Class<? extends SCBaseData<?>>[] classes;

	public DatabaseHelper(Class<? extends SCBaseData<?>>[] classes, String name, int version, Context context) {
		super(context, name, null, version);
		Ln.i("DatabaseHelper", "DatabaseHelper.<init>: name:%s, version: %d", name, version);

		this.classes = classes;
	}
	
	/**
	 * Empties all three caches, so the next request builds new DAO and config objects and drops
	 * the old observable DAOs together with their observers.
	 */
	public void invalidate(){
		daos.clear();
		observableDaos.clear();
		tableConfigs.clear();
	}
	
    public String getCompatDatabaseName(){
        // SQLiteOpenHelper.getDatabaseName exists only from API 14. Below that, this placeholder
        // text is returned, and it is only used in log messages.
        if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return getDatabaseName();
        else
            return "getDatabaseName() not supported (API 14+)";
    }
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionConnectionSource) {
		Ln.i("DatabaseHelper", "DatabaseHelper.onCreate: name:%s / %s", getCompatDatabaseName(), this);

		createTables(database, connectionConnectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Ln.i("DatabaseHelper", "Upgrading database from version %d to %d", oldVersion, newVersion);
		Log.i(TAG, "Version too old, deleting database contents");
		// An upgrade keeps no data: every listed table is dropped and recreated empty, whatever
		// the old and new version numbers are.
		deleteTables(database, connectionSource);
		createTables(database, connectionSource);
	}


	@Override
	public void close() {
		Ln.d("DatabaseHelper", "DatabaseHelper.close()");
		super.close();

		// Only the plain DAO and table-config caches are cleared here. Cached observable DAOs stay
		// in observableDaos until invalidate is called.
		daos.clear();
		tableConfigs.clear();
	}


	@SuppressWarnings("unchecked")
	public <T extends SCBaseData<D>, D> Dao<T, D> getDaoEx(Class<T> clazz) {
		Dao<T, D> dao = null;
		// The first call per class asks ORMLite's getDao and stores the result. Later calls return
		// the stored DAO without asking ORMLite again.
		if (daos.containsKey(clazz)) {
			dao = (Dao<T, D>) daos.get(clazz);
		} else {
			try {
				dao = (Dao<T, D>) getDao(clazz);
			} catch (SQLException e) {
				// Only the message is carried over into the unchecked exception, so the original
				// stack trace is not kept.
				throw new android.database.SQLException(e.getMessage());
			}
			daos.put(clazz, dao);
		}
		return dao;
	}
	
	public static DatabaseHelper instance(Context context){
		return instance(context, C2CallContentProvider.AUTHORITY);
	}
	
	public static DatabaseHelper instance(Context context, String authority){
		return getContentProvider(context, authority).getHelper();
	}
	
	public static ConnectionSource getConnectionSource(Context context){
		return DatabaseHelper.instance(context).getConnectionSource();
	}
	
	public static ConnectionSource getDefaultConnectionSource(){
		return DatabaseHelper.instance(C2CallSdk.instance().getContext()).getConnectionSource();
	}
	
	public static AbstractContentProvider<?> getContentProvider(Context context){
		return getContentProvider(context, C2CallContentProvider.AUTHORITY);
	}
	
	public static AbstractContentProvider<?> getContentProvider(Context context, String authority){
		// getLocalContentProvider returns the provider object only when the provider runs in this
		// process. The cast assumes the provider is an AbstractContentProvider.
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
		try {
			return (AbstractContentProvider<?>) client.getLocalContentProvider();
		} finally {
			// Releasing the client in finally does not invalidate the provider reference that was
			// already returned.
			client.release();
		}
	}

	public static <T extends SCBaseData<D>, D> ObservableDao<T, D> getObservableDao(Context context, Class<T> entityClass){
		return getObservableDao(context, entityClass, C2CallContentProvider.AUTHORITY, false);
	}

	public static <T extends SCBaseData<D>, D> ObservableDao<T, D> getObservableDao(Context context, Class<T> entityClass, String authority){
		return getObservableDao(context, entityClass, authority, false);
	}

	public static <T extends SCBaseData<D>, D> ObservableDao<T, D> getObservableDao(Context context, Class<T> entityClass, boolean recreate){
		return getObservableDao(context, entityClass, C2CallContentProvider.AUTHORITY, recreate);
	}

	public static <T extends SCBaseData<D>, D> ObservableDao<T, D> getObservableDao(Context context, Class<T> entityClass, String authority, boolean recreate){
		try{
			// Any failure, such as a missing helper or a wrapped SQL error, is printed and turned
			// into null, so callers of these static overloads must check for null.
			return DatabaseHelper.instance(context, authority).getObservableDao(entityClass, recreate);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static <T extends SCBaseData<D>, D> ObservableDao<T, D> getDefaultDao(Class<T> entityClass){
		try{
	        return getDefaultDao(entityClass, false);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
	}
	
	public static <T extends SCBaseData<D>, D> ObservableDao<T, D> getDefaultDao(Class<T> entityClass, boolean recreate){
		try{
	        // Uses the context held by the C2CallSdk singleton, so that singleton must already be
	        // set up before this is called.
	        return getObservableDao(C2CallSdk.instance().getContext(), entityClass, recreate);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
	}

	/**
	 * Returns the cached ObservableDao for the given entity,
	 * or creates and caches a new instance if none exists yet.
	 * @param entityClass
	 * @return
	 * @throws SQLException
	 */
	public <T extends SCBaseData<D>, D> ObservableDao<T, D> getObservableDao(Class<T> entityClass) throws SQLException{
		return getObservableDao(entityClass, false);
	}
		
	/**
	 * Returns the cached ObservableDao for the given entity,
	 * or creates and caches a new instance if none exists yet.
	 * If recreate is set, a new uncached instance is always created.
	 * @param entityClass
	 * @param recreate
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public <T extends SCBaseData<D>, D> ObservableDao<T, D> getObservableDao(Class<T> entityClass, boolean recreate) throws SQLException{
		ObservableDao<T,D> dao = null;
		// A recreated DAO gets a freshly built table config. Neither the DAO nor the config is
		// cached, so later calls without recreate still return the older cached instance and its
		// observers.
		if(recreate){
			try{
				dao = (ObservableDao<T, D>) new BaseObservableDaoImpl<T, D>(getConnectionSource(), getTableConfig(entityClass, recreate));
			}catch(SQLException e){
				throw new android.database.SQLException(e.getMessage());
			}
		}
		else if(observableDaos.containsKey(entityClass)){
			dao = (ObservableDao<T, D>) observableDaos.get(entityClass);
		}
		else{
			
			try {
				dao = (ObservableDao<T, D>) new BaseObservableDaoImpl<T, D>(getConnectionSource(), getTableConfig(entityClass));
				// Cached only after construction succeeds, so a failed build leaves no entry and
				// the next call tries again.
				observableDaos.put(entityClass, dao);
			} catch (SQLException e) {
				throw new android.database.SQLException(e.getMessage());
			}
		}
		
		return dao;
	}
	
	/**
	 * Get's the configuration for the ORMLite API and the given entity.
	 * @param entityClass
	 * @return
	 */
	public <T extends SCBaseData<?>> DatabaseTableConfig<T> getTableConfig(Class<T> entityClass){
		return getTableConfig(entityClass, false);
	}
	
	/**
	 * Get's the configuration for the ORMLite API and the given entity.
	 * @param entityClass
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends SCBaseData<?>> DatabaseTableConfig<T> getTableConfig(Class<T> entityClass, boolean recreate){
		DatabaseTableConfig<T> config  = null;
		
		// Rebuilds the config from the entity's annotations without storing it, leaving the cached
		// copy unchanged.
		if(recreate){
			try {
				config = DatabaseTableConfig.fromClass(getConnectionSource(), entityClass );
			} catch (SQLException e) {
				throw new android.database.SQLException(e.getMessage());
			}
		}
		else if (tableConfigs.containsKey(entityClass)){
			config = (DatabaseTableConfig<T>) tableConfigs.get(entityClass);
		}
		else{
			try {
				config = DatabaseTableConfig.fromClass(getConnectionSource(), entityClass);
				
			} catch (SQLException e) {
				throw new android.database.SQLException(e.getMessage());
			}
			tableConfigs.put(entityClass, config);
		}
		
		return config;
	}

	/**
	 * Gets the configured table name for the provided entity.
	 * @param entityClass
	 * @return
	 */
	public <T extends SCBaseData<?>> String getTableName(Class<T> entityClass){
		return getTableConfig(entityClass).getTableName();
	}
	
	public <T extends SCBaseData<?>> String[] getColumnNames(Class<T> entityClass, boolean forignOnly){
		List<String> result = new ArrayList<String>();
		try {
			
			// Field types come from the cached table config and are resolved against the
			// SQLite-on-Android database type.
			FieldType[] fields = this.getTableConfig(entityClass).getFieldTypes(new SqliteAndroidDatabaseType());
			
			for(FieldType f : fields){
				// With forignOnly false, every column is returned. With true, only foreign-key
				// columns are returned. For example, an entity with id, name and owner (foreign)
				// gives {"owner"} when forignOnly is true.
				if(!forignOnly || f.isForeign()){
					result.add(f.getColumnName());
				}
			}
			
		} catch (SQLException e) {
			throw new android.database.SQLException(e.getMessage());
		}
		return result.toArray(new String[]{});
	}

	
	/* ***********************************************************************************
	 * Functions for getting data by id, creating, updating and deleting data by id.
	 * 
	 ********************************************************************************** */

	/**
	 * Query a SCBaseData instance from data table 
	 * Use the provided D id value.
	 * @param id
	 * @param clazz
	 * @return T / SCBaseData
	 */
	public <T extends SCBaseData<D>, D> T queryById(D id, Class<T> clazz){
		try {
			return getDaoEx(clazz).queryForId(id);
		} catch (SQLException e) {
			throw new android.database.SQLException(e.getMessage());
		}
		
	}
	
	/**
	 * Persists the given data record (SCBaseData) to the database
	 * and returns its id, or null if not exactly one record was created.
	 * 
	 * @param data
	 * @param clazz
	 * @return
	 */
	public <T extends SCBaseData<D>, D> D create(SCBaseData<D> data, Class<T> clazz){
		try {
			
			int result = getDaoEx(clazz).create(clazz.cast(data));
			
			// The id is read from data after the insert, so an id set on the object during the
			// insert is what gets returned. Any row count other than 1 gives null.
			return result == 1 ? data.getId() : null; //return its id, if successfull, else null
		} catch (SQLException e) {
			throw new android.database.SQLException(e.getMessage());
		}
	}

	/**
	 * Updates the given data record (SCBaseData) in the database
	 * @param data
	 * @param clazz
	 */
	public <T extends SCBaseData<D>, D> void update(SCBaseData<D> data, Class<T> clazz){
		try {
			
			int result = getDaoEx(clazz).update(clazz.cast(data));
			// The assert only runs when assertions are enabled. Otherwise a row count other than 1
			// is accepted silently.
			assert(result == 1);
			
		} catch (SQLException e) {
			throw new android.database.SQLException(e.getMessage());
		}
	}

	/**
	 * Deletes a persitant data record from D id value 
	 * and data type SCBaseData
	 * @param id
	 * @param clazz
	 */
	public <T extends SCBaseData<D>, D> void deleteById(D id, Class<T> clazz){
		try {
			int result = getDaoEx(clazz).deleteById(id);
			assert(result == 1);

		} catch (SQLException e) {
			throw new android.database.SQLException(e.getMessage());
		}
	}
	
	
	private void createTables(SQLiteDatabase db, ConnectionSource connectionSource){
		// The first table whose creation fails throws and stops the loop, so the tables for the
		// remaining classes are not created.
		for(Class<? extends SCBaseData<?>> clazz : classes){
			createTable(clazz, connectionSource);
		}
	}
	
	private void deleteTables(SQLiteDatabase db, ConnectionSource connectionSource){
		for(Class<? extends SCBaseData<?>> clazz : classes){
			// Each drop is guarded on its own, so a failure for one class is printed and the loop
			// goes on to drop the remaining tables.
			try{
				dropTable(clazz, connectionSource);	
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	private void createTable(Class<? extends SCBaseData<?>> clazz, ConnectionSource connectionSource){
		try {
			Ln.d("DatabaseHelper", "Creating table for: %s (db: %s)", clazz, this.getCompatDatabaseName());
			TableUtils.createTable(connectionSource, clazz);
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new android.database.SQLException(e.getMessage());
		}
		
	}

	private void dropTable(Class<? extends SCBaseData<?>> clazz, ConnectionSource connectionSource){
		try {
			// The true argument tells ORMLite to ignore errors from the drop, such as a table that
			// does not exist.
			TableUtils.dropTable(connectionSource, clazz, true);
			
		} catch (SQLException e) {
			throw new android.database.SQLException(e.getMessage());
		}
		
	}

	
}
