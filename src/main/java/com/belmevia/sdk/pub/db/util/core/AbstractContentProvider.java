/*
 * Serves entity tables through Android's ContentProvider API. The subclass's lazyInitialize
 * supplies the helper, the authority and the entity classes. initialize turns each UriPaths entry
 * into a UriMatcher code equal to its index in two parallel lists, so a code selects both the
 * table and whether the URI names one row. Each operation matches the URI, which opens the helper
 * on demand, adds an _id filter for item URIs, runs SQL and notifies resolver observers after
 * writes. The public methods are synchronized on the provider, so they never overlap with
 * invalidate or re-initialization.
 */
package com.belmevia.sdk.pub.db.util.core;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.eventbus.events.SCDatabaseInvalidatedEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider over a DatabaseHelper. Each entity class is served under the paths of its
 * UriPaths annotation: "path" for the table, "path/#" for one row by _id. The helper is made by
 * lazyInitialize() on first use, and dropped again by invalidate().
 */
public abstract class AbstractContentProvider<ID> extends ContentProvider {

	/**
	 * Null until lazyInitialize calls setHelper, and null again after invalidate.
	 */
	private DatabaseHelper _helper;
	private String _authority;
	private UriMatcher _matcher;
	/**
	 * Parallel to _isItem and indexed by match code; initialize appends to both together so they
	 * keep the same length.
	 */
	private final List<Class<? extends SCBaseData<?>>> _classes = new ArrayList<Class<? extends SCBaseData<?>>>();
	private final List<Boolean> _isItem = new ArrayList<Boolean>();

	/**
	 * Creates the helper and calls setHelper, setAuthority and initialize.
	 */
	protected abstract boolean lazyInitialize();

	public synchronized DatabaseHelper getHelper() {
		if (_helper == null) {
			// The helper returned is whatever lazyInitialize passed to setHelper; the boolean it
			// returns is not checked.
			lazyInitialize();
		}
		return _helper;
	}

	protected synchronized void setHelper(DatabaseHelper helper) {
		_helper = helper;
	}

	protected synchronized void setAuthority(String authority) {
		_authority = authority;
	}

	@SuppressWarnings("unchecked")
	protected synchronized void initialize(Class[] entityClasses) {
		// A fresh matcher and cleared lists mean a repeated call keeps no codes from the previous
		// one. addURI uses _authority, so setAuthority must be called first.
		_matcher = new UriMatcher(UriMatcher.NO_MATCH);
		_classes.clear();
		_isItem.clear();
		for (Class cls : entityClasses) {
			final UriPaths paths = (UriPaths) cls.getAnnotation(UriPaths.class);
			// A class without UriPaths gets no URI at all.
			if (paths == null) {
				continue;
			}
			for (String path : paths.value()) {
				// The code is the current list size. A class with {"friends", "friends/#"} gets
				// codes 0 and 1 with _isItem false and true, and a following class with {"phones"}
				// gets code 2.
				_matcher.addURI(_authority, path, _classes.size());
				_classes.add(cls);
				_isItem.add(path.endsWith("/#"));
			}
		}
	}

	/**
	 * Drops the helper; the next access opens the database anew (e.g. for another user). It is left
	 * open: a thread still in one of its transactions (a friends store during a login) ends it there.
	 */
	public synchronized void invalidate() {
		// The next getHelper call runs lazyInitialize again. The event lets subscribers reload
		// their data from the new database.
		_helper = null;
		EventBus.getDefault().post(new SCDatabaseInvalidatedEvent());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private int match(Uri uri) {
		// Called for its side effect: it makes sure lazyInitialize has run, so _matcher is built
		// before it is read.
		getHelper();
		final int code = _matcher != null ? _matcher.match(uri) : UriMatcher.NO_MATCH;
		// UriMatcher.NO_MATCH is -1, so any URI that is not registered is rejected.
		if (code < 0) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return code;
	}

	private String table(int code) {
		return _helper.getTableName(_classes.get(code));
	}

	private String where(int code, Uri uri, String selection) {
		if (!_isItem.get(code)) {
			return selection;
		}
		// parseId reads the last path segment as a long. For ".../friends/42" with selection
		// "name=?" the result is "_id=42 AND (name=?)". The parentheses stop an OR in the caller's
		// selection from escaping the id filter.
		final String byId = BaseColumns._ID + "=" + ContentUris.parseId(uri);
		return selection == null || selection.length() == 0 ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final int code = match(uri);
		// Uses the entity's DefaultSortOrder when the caller gives none; with neither, SQLite
		// decides the order.
		if (sortOrder == null) {
			final DefaultSortOrder order = _classes.get(code).getAnnotation(DefaultSortOrder.class);
			sortOrder = order != null ? order.value() : null;
		}
		final SQLiteDatabase db = _helper.getReadableDatabase();
		final Cursor c = db.query(table(code), projection, where(code, uri, selection), selectionArgs, null, null, sortOrder);
		// The cursor is told to re-query when notifyChange is later sent for this URI, as the
		// write methods below do.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public synchronized String getType(Uri uri) {
		final int code = match(uri);
		// A code for a "/#" path yields "vnd.android.cursor.item/" followed by the authority, a
		// dot and the table name; table paths use the dir prefix.
		return (_isItem.get(code) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + _authority + "." + table(code);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		final int code = match(uri);
		// insertOrThrow throws on failure instead of returning -1, so rowId is always a real row
		// id.
		final long rowId = _helper.getWritableDatabase().insertOrThrow(table(code), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// Appending the row id to a table URI yields the item URI of the new row.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final int code = match(uri);
		final int count = _helper.getWritableDatabase().update(table(code), values, where(code, uri, selection), selectionArgs);
		// Observers are notified even when no row matched and count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		final int code = match(uri);
		final int count = _helper.getWritableDatabase().delete(table(code), where(code, uri, selection), selectionArgs);
		// As in update, the notification goes out whatever the count, for the URI the caller
		// passed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
