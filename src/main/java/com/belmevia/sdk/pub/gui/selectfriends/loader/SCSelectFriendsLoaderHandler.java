/*
 * Loads friend records through the Android LoaderManager under loader id 3 and puts them into the
 * list view's cursor adapter. onCreate registers a data-change observer on the friend DAO and
 * starts the loader, and onDestroy undoes both and drops the context provider. onCreateLoader
 * builds an SCFriendLoader ordered by name, combining the provider's filter with a query filter
 * when a query is set. onLoadFinished creates the adapter on the first load and swaps cursors
 * after that. Filter setters only change what the next onCreateLoader builds, so restart must
 * follow them.
 */
package com.belmevia.sdk.pub.gui.selectfriends.loader;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCAndFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.gui.core.loader.SCFriendLoader;
import com.belmevia.sdk.pub.gui.core.loader.SCLoaderDataChangeObserver;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.selectfriendlist.adapter.SCSelectFriendCursorAdapter;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemController;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectFriendsLoaderHandler<F extends ISelectFriendListItemControllerFactory> implements ILoaderhandler<Cursor> {
	private final SCViewDescription _viewDescription;
	private final IListViewProvider _listViewProvider;
	private final F _itemMediatorFactory;
	/**
	 * new Handler() binds to the constructing thread's Looper, so this class must be built on a
	 * thread that has one; restart posts its work here.
	 */
	private final Handler _handler = new Handler();
	/**
	 * Tied to loader id 3 and to _handler; it is registered in onCreate and removed in onDestroy.
	 */
	private final SCLoaderDataChangeObserver _friendObserver;
	private int _filterMask;
	/**
	 * When non-empty, onCreateLoader ANDs a query filter built from this text onto the provider's
	 * filter.
	 */
	private String _filterQuery;
	private IFilterProvider<SCFriendData, String> _filterProvider;
	private ILoaderHandlerContextProvider _contextProvider;
	/**
	 * Defaults to R.layout.sc_friend_listitem; a new value only reaches adapters created after it
	 * is set.
	 */
	private int _listItemLayout;
	private final String _selectionkey;
	private ObservableDao<SCFriendData, String> _friendDao;
	
	public SCSelectFriendsLoaderHandler(
			ILoaderHandlerContextProvider contextProvider,
			IListViewProvider listViewProvider, 
			F itemMediatorFactory, 
			SCViewDescription viewDescription,
			IFilterProvider<SCFriendData, String> filterProvider,
			String selectionKey){
		Ln.d("fc_tmp", "SelectFriendsLoaderHandler() - contextProvider: %s", contextProvider);
		_contextProvider = contextProvider;
		_itemMediatorFactory = itemMediatorFactory;
		_listViewProvider = listViewProvider;
		_viewDescription = viewDescription;
		_selectionkey = selectionKey;
		_filterProvider = filterProvider;
		_listItemLayout = R.layout.sc_friend_listitem;
		// getLoaderActivity() is read once here, so a null context provider gives the observer a
		// null activity.
		_friendObserver = new SCLoaderDataChangeObserver(getLoaderActivity(), this, 3, _handler); 
	}
	
	private ILoaderHandlerContext getLoaderActivity() {
		return _contextProvider != null ? _contextProvider.getLoaderActivity() : null;
	}
	public Context getContext() {
		ILoaderHandlerContext activity = getLoaderActivity();
		return activity != null ? activity.getLoaderContext() : null;
	}
	
	/**
	 * Fetched lazily and cached, so onCreate and onDestroy add and remove the observer on the same
	 * DAO instance.
	 */
	private ObservableDao<SCFriendData, String> getFriendDao() {
		if(_friendDao == null)
			_friendDao = DatabaseHelper.getObservableDao(getContext(), SCFriendData.class);
		
		return _friendDao;
	}

	public void setFilterMask(int filterMask) {
		_filterMask = filterMask;
	}

	public void setFilterQuery(String query) {
		_filterQuery = query;
		
	}
	
	public void setFilterProvider(IFilterProvider<SCFriendData, String> filterProvider) {
		_filterProvider = filterProvider;
		
	}
	


	public String getFilterQuery() {
		return _filterQuery;
	}

	@Override
	public void onCreate() {
		getFriendDao().addObserver(_friendObserver);
		// The activity returned here is used without a null check, so the context provider must
		// supply one at this point.
		getLoaderActivity().getLoaderManager().initLoader(3, null, this);
	}
	
	@Override
	public void onDestroy() {
		getFriendDao().deleteObserver(_friendObserver);
		getLoaderActivity().getLoaderManager().destroyLoader(3);
		// After this, getLoaderActivity() returns null, so a later restart only logs a warning and
		// onContactsLoadFinished returns early.
		_contextProvider = null;
	}
	
	
	

	public void setListItemLayout(int layout) {
		_listItemLayout = layout;
	}

	/**
	 * Override this method to provide a custom list adapter
	 */
	protected SCBaseControllerCursorAdapter<SCFriendData, ISelectFriendListItemController, ISelectFriendListItemControllerFactory, IDecorator<ISelectFriendListItemController>> onCreateAapder(Cursor cursor) {
		SCBaseControllerCursorAdapter<SCFriendData, ISelectFriendListItemController, ISelectFriendListItemControllerFactory, IDecorator<ISelectFriendListItemController>> adapter = null;
		StringPair keys = new StringPair(_selectionkey, null);
		adapter = new SCSelectFriendCursorAdapter(
							getContext(), 
							cursor, 
							_listItemLayout, 
							_itemMediatorFactory,
							C2CallSdk.instance().getVD().selectContactListItem(),
							0);
		return adapter;
	}
	
	/**
	 * synchronized only covers posting the task; the restart itself runs later on the handler's
	 * thread. restartLoader drops the old loader and calls onCreateLoader again, so new filter
	 * settings apply, and forceLoad starts the query at once.
	 */
	@Override
	public synchronized void restart() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(getLoaderActivity() != null &&
							 getLoaderActivity().getLoaderManager() != null)
						_contextProvider.getLoaderActivity().getLoaderManager().restartLoader(3, 
									null, 
									SCSelectFriendsLoaderHandler.this).forceLoad();
					else
						Ln.w("fc_tmp", "* * * Warning: SCSelectFriendsLoaderHandler.run() - invalid state. Activity: %s, loaderManhager: %s", 
								getLoaderActivity(),
								 getLoaderActivity() != null ? getLoaderActivity().getLoaderManager() : null);
					
				} catch (Exception e) {
					// Any exception is printed and swallowed, so the posted task never throws on
					// the handler's thread.
					e.printStackTrace();
				}
				
			}
		});
	}
	
	
	public IFilterProvider getFilterProvider() {
		return _filterProvider;
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SCFriendLoader loader = null;
		
		Ln.d("fc_db", "SelectFriendsLoaderHandler.onCreateLoader() - %d", id);
		switch(id) {
			case 3:
				// The query goes through SCFriendData.dao(), not the cached DAO that carries the
				// observer.
				ObservableDao<SCFriendData, String> friendDao = SCFriendData.dao();
				loader = new SCFriendLoader(getContext(), friendDao, SCFriendData.PROJECTION_ALL);
				loader.addOrderBy("dipslay_name", true);
				IFilterProvider<SCFriendData, String> filterProvider = _filterProvider;
				// If there is neither a provider nor a query, filter stays null and the loader is
				// left unfiltered.
				IBaseFilter filter = null;
				if(filterProvider != null)
					filter = filterProvider.onCreateFilter();
				if(!StringExtra2.isEmpty(_filterQuery)) {
					IBaseFilter<SCFriendData, String> qFilter = SCFriendFilterFactory.createQueryFilter(_filterQuery);					
					// The provider's filter may be null when it is added. Example: a provider
					// filter F and the query "ann" give AND(F, query filter); with no provider it
					// is AND(null, query filter).
					filter = new SCAndFilter<SCFriendData, String>().add(filter).add(qFilter);
				}
				
				Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - filterProvider: %s, filter: %s", 
						filterProvider, 
						filter);
				
				if(filter != null)
					loader.setFilter(filter);
				break;
			
		}
		
		// Any id other than 3 returns null.
		return loader;
		
	}
	
	protected void onContactsLoadFinished(Cursor cursor, F factory) {
		Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - count: %d", cursor.getCount());
		
		// Returns early once onDestroy has cleared the provider or the context is gone; the loader
		// activity itself is dereferenced without a check.
		if(getContextProvider() == null || getContextProvider().getLoaderActivity().getLoaderContext() == null)
			return;
		
		CursorAdapter curAdapter = getListAdapter(); 
		// On the first load no adapter exists yet, so one is built around this cursor and
		// attached; later loads only swap the cursor.
		if(curAdapter == null) {
			Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - current Adapter is null...");
			
			if(getContextProvider() != null) {
				Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - create new adapter...");
				SCBaseControllerCursorAdapter<SCFriendData, ISelectFriendListItemController, ISelectFriendListItemControllerFactory, IDecorator<ISelectFriendListItemController>> adapter = onCreateAapder(cursor); 
				
				Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - swapping cursor...");
				Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - swapping cursor... - done");
				// Both the list view provider and its list view must be non-null here.
				getListViewProvider().getListView().setAdapter(adapter);
				Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - new adpapter successfully set.");
			}else {
				Ln.e("fc_error","* * * Error: SelectFriendsLoaderHandler.onContactsLoadFinished() - Mediator is null!");
				return;
			}
			
		}
		else {
			Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
			Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
			// changeCursor closes the previous cursor after swapping in the new one.
			curAdapter.changeCursor(cursor);
			Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");
		}
		
		Ln.d("fc_tmp", "SelectFriendsLoaderHandler.onContactsLoadFinished() - done.");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is ignored, and the adapter keeps showing its previous data.
		if(cursor == null) {
			Ln.e("fc_db", "* * * Error - SelectFriendsLoaderHandler.onLoadFinished() - cursor is null!");
			return;
		}
		Ln.d("fc_db", "SelectFriendsLoaderHandler.onLoadFinished() - %d / %d", cursor.getCount(), loader.getId());
		switch(loader.getId()) {
			case 3:
				onContactsLoadFinished(cursor, getItemMediatorFactory());
				break;
		}
		Ln.d("fc_db", "SelectFriendsLoaderHandler.onLoadFinished() - done.");
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_db", "SelectFriendsLoaderHandler.onLoaderReset()");
		
		CursorAdapter curAdapter = getListAdapter();
		if(curAdapter != null)
			curAdapter.changeCursor(null);
		
	}
	
	protected ILoaderHandlerContextProvider getContextProvider() {
		return _contextProvider;
	}

	protected F getItemMediatorFactory() {
		return _itemMediatorFactory;
	}

	protected SCViewDescription getItemViewDescription() {
		return _viewDescription;
	}
	
	protected IListViewProvider getListViewProvider() {
		return _listViewProvider;
	}
	
	/**
	 * Returns null when there is no provider, no list view, or no adapter; the cast throws
	 * ClassCastException if the list holds an adapter of any other type.
	 */
	protected CursorAdapter getListAdapter() {
		CursorAdapter adapter = null;
		if(_listViewProvider != null) {
			AbsListView listView = _listViewProvider.getListView();
			if(listView != null)
				adapter = (CursorAdapter)listView.getAdapter();
		}
		return adapter;
	}
	
	
}
