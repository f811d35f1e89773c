/*
 * Binds board message events to a list view through a cursor loader. onCreateLoader builds a
 * limited, ordered and filtered SCBoardLoader over the SCBoardEventData DAO. When that loader
 * delivers, onMessagesLoadFinished either creates a CursorAdapter and sets it on the list view, or
 * swaps the new cursor into the adapter already there. The list view's current adapter is the
 * state that delivery and reset share, and onLoaderReset detaches the cursor from it. The limit,
 * filter and user id fields are read only when a loader is created, so changing them affects the
 * next loader and not the current one.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CursorAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.loader.SCBoardLoader;
import com.belmevia.sdk.pub.util.IListViewProvider;

public class SCBoardLoaderHandler extends SCBaseBoardLoaderHandler<Cursor>  {

//**********************************************************************   
// members	
//**********************************************************************   	
	private boolean _autoScroll = true;

	//**********************************************************************   
	// ctor	
	//**********************************************************************   	
	public SCBoardLoaderHandler(ILoaderHandlerContextProvider contextProvider
								, IListViewProvider listViewProvider
								, String userid
								, SCViewDescriptionMap viewDescriptions
								, IBoardListItemControllerFactory itemControllerFactory) {				
		
		super(contextProvider, listViewProvider, userid, viewDescriptions, itemControllerFactory);
	}
	
	//**********************************************************************   
	// public	
	//**********************************************************************   		 	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Ln.d("fc_tmp", "SCBoardLoaderHandler.onCreateLoader() - %d / fliterUserid: %s, this: %s, limit: %d", id, _filterUserid, this, _limit);
		Loader<Cursor> res = null;
		// Only the handler's own loader id gets a loader; any other id is logged and null is
		// returned.
		if(id == this.getLoaderId()) {
			
			// The filter query goes through nullToEmpty and the mask is copied into a local, then
			// both go to onCreateFilter together with _filterUserid.
			final String filterQuery = StringExtra2.nullToEmpty(_filterQuery);
			final int filertMask = _filterMask;
			
			ObservableDao<SCBoardEventData, String> dao = DatabaseHelper.getObservableDao(getContext(), SCBoardEventData.class);
			
			final SCBoardLoader loader = new SCBoardLoader(this.getContext(), dao, PROJECTION);
			// The int limit is boxed to a Long for setLimit.
			loader.setLimit(Long.valueOf(_limit));
			// Rows are ordered on the timevalue column and the reverse flag is also set; both
			// settings go to SCBoardLoader as they stand.
			loader.addOrderBy("timevalue", true);
			loader.setReverse(true);
			loader.setFilter(onCreateFilter(_filterUserid, filterQuery, filertMask));
			
			res = loader;
			
		} else {
			Ln.d("fc_tmp", "SCBoardLoaderHandler.onCreateLoader()  - unhandled loader id: %d", id);
		}
		
		return res;
	}
	

	@Override
	public synchronized void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_tmp", "SCBoardLoaderHandler.onLoaderReset() - this: %s, loader: %s", this, loader);
		// As CursorAdapter defines it, changeCursor(null) detaches the cursor and closes the one
		// the adapter held, so the list no longer refers to the loader's data.
		final CursorAdapter adapter = this.getListAdapter();
		if(adapter != null)
			adapter.changeCursor(null);
	}
	
	@Override
	protected void onMessagesLoadFinished(Cursor cursor){
		
		Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - this: %s", this);
		
		// A null or already closed cursor cannot be bound, so that case goes to the else branch,
		// which requests a new load through restart().
		if(cursor != null && !cursor.isClosed()) {
			CursorAdapter adapter = (CursorAdapter) this.getListAdapter();
			if(adapter == null) {
				Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - create new Adapter...");
				// The adapter is created only on the first delivery of an open cursor; later
				// deliveries reuse it and only swap its cursor.
				adapter = onCreateAapder(cursor, _itemControllerFactory, _viewDescriptions);
				this.getListView().setAdapter(adapter);
				Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - create new Adapter... - done - items: %d", _listViewProvider.getListView().getCount());
				
			} else {
				Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - use existing adapter: %s, cursor: %s", adapter, adapter.getCursor() );
				boolean newContent = adapter.getCursor() == null || adapter.getCursor().getCount() < cursor.getCount();
				Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - swapping cursor... - size: %d, new content: %b", cursor.getCount(), newContent);
				// Unlike swapCursor, changeCursor closes the adapter's previous cursor after it
				// installs the new one.
				adapter.changeCursor(cursor);
				Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - swapping cursor... - done");
			}
			Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - list count: %d, child count: %d", this.getListView().getCount(), this.getListView().getChildCount());
			
		} else {
			Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - cursor is closed -> ignore this");
			restart();
		}
	}
	
	public void setAutoScroll(boolean bAutoScroll) {
		_autoScroll = bAutoScroll;
	}
	
	//**********************************************************************   
	// protected	
	//**********************************************************************   
	protected CursorAdapter getListAdapter(){
		// Returns null when no list view provider is set; otherwise the list view's adapter must
		// be a CursorAdapter, or the cast throws ClassCastException.
		return _listViewProvider == null ? null : (CursorAdapter) _listViewProvider.getListView().getAdapter();
	}
	
	//**********************************************************************   
	// interfaces
	//**********************************************************************   	
	public static interface Mediator {
		public Activity getLoaderActivity();
	}	

}
