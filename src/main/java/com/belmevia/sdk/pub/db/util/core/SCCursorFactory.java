/*
 * Hands out SQLite cursors of the nested SCCursor type, so that creating, closing and deactivating
 * a cursor each pass the current stack trace to Ln.d. SQLiteDatabase calls newCursor when this
 * factory is given to a query. SCCursor keeps its SQLiteQuery so that close can report it. Each
 * override reports first and then calls the SQLiteCursor method, so the cursor itself behaves as
 * before.
 */
package com.belmevia.sdk.pub.db.util.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.ThreadExtra;

public class SCCursorFactory implements SQLiteDatabase.CursorFactory{

	@Override
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
			SQLiteQuery query) {
		SCCursor cursor = new SCCursor(db, masterQuery, editTable, query);
		Ln.d("ormlite", "SCCursorFactory.close() - cursor: %s, query: %s", cursor, query);
		// Newlines in the stack text are replaced by "; " so that the whole trace stays on one
		// line.
		Ln.d("ormlite", "SCCursorFactory.newCursor() - stack:\n%s", 
				ThreadExtra.currentStackTrace().replaceAll("\n", "; "));
		return cursor;
	}

	public static class SCCursor extends SQLiteCursor{
		/**
		 * Set by both constructors and kept so that close() can name the query this cursor ran.
		 */
		private SQLiteQuery _query;
		
		public SCCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(driver, editTable, query);
			_query = query;
		}

		public SCCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
			_query = query;
		}


	    @Override
	    public void close() {
	    	Ln.d("ormlite", "SCCursorFactory.close() - this: %s, query: %s", this, _query);
	    	Ln.d("ormlite", "SCCursorFactory.close() - tstack:\n%s", 
	    			ThreadExtra.currentStackTrace().replaceAll("\n", "; "));
	        // super.close() runs last, so the report is made before the base class releases the
	        // cursor.
	        super.close();
	    }
	    
	    @Override
	    public void deactivate() {
	    	Ln.d("ormlite", "SCCursorFactory.deactivate() - stack:\n%s", 
					ThreadExtra.currentStackTrace().replaceAll("\n", "; "));
	    	super.deactivate();
	    }
	}
}
