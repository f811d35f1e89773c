/*
 * Loads the device's phone-number rows from contact data, optionally narrowed by a display-name
 * filter, through the Android LoaderManager and binds the resulting cursor to the list view's
 * SCContactAdapter. onCreate registers a content observer on contact data and starts the loader.
 * onCreateLoader builds the query from _filterQuery, and onLoadFinished hands the cursor to
 * onContactsLoadFinished, which creates the adapter on the first load and swaps its cursor on
 * later loads. Calling setFilterQuery and then restart re-runs the query, and data changes do the
 * same through the observer. onDestroy tears this down and clears the context provider, after
 * which getContext yields null.
 */
package com.belmevia.sdk.pub.gui.contacts.loader;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contacts.adapter.SCContactAdapter;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IContactLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCBaseLoaderHandler;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;

/**
 * Default loader handler used by the SCContactsController class. Loads a list
 * of all phone contacts that have a phone number. 
 *
 */
public class SCContactsLoaderHandler extends SCBaseLoaderHandler<Cursor> implements IContactLoaderHandler {

//--------------------------------------------------------------------
// Subclasses
//--------------------------------------------------------------------	
	private class AddressbookObserver extends ContentObserver {

		/**
		 * Notifications are delivered through the given handler, here the outer class's _handler,
		 * so onChange runs on that handler's looper.
		 */
		public AddressbookObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			Ln.d("fc_abloader", "SCContactsLoaderHandler.onChange() - %b", selfChange);
			super.onChange(selfChange);
			try {
				// reload already catches its own exceptions; this outer catch also keeps failures
				// out of the observer dispatch.
				reload();				
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Synchronized on the observer, so overlapping change notifications restart the loader one
		 * at a time; the Activity cast fails with a caught exception if the loader context is not
		 * an Activity.
		 */
		private synchronized void reload() {
	    	try {
	    		Ln.d("fc_tmp", "AddressbookObserver() - reload() - %s", this);
	    		Activity a = (Activity)getContext();
				// getContext returns null once onDestroy has cleared the context provider, so late
				// notifications end here.
				if (a == null) {
			    	Ln.w("fc_tmp", "* * * Warning: AddressbookObserver() - context  is null -> ignore this!");
			    	return;
			    }
			    Loader<Object> loader = a.getLoaderManager().getLoader(getLoaderId());
			    // Restarts only a loader that already exists, so changes before onCreate's
			    // initLoader or after onDestroy's destroyLoader are ignored.
			    if(loader == null) {
			    	Ln.w("fc_tmp", "* * * Warning: AddressbookObserver() - loader is null -> ignore this!");
			    	return;
			    }
			    // restartLoader builds a fresh loader through onCreateLoader, so the current
			    // _filterQuery applies; forceLoad starts the query at once.
			    a.getLoaderManager().restartLoader(getLoaderId(), null, SCContactsLoaderHandler.this).forceLoad();		
	    	}catch(Exception ex) {
	    		ex.printStackTrace();
	    	}
	    }
	}	
	
//--------------------------------------------------------------------
// Members
//--------------------------------------------------------------------	
	private final Handler _handler = new Handler();
	private final IContactListItemControllerFactory _itemMediatorFactory; 
	/**
	 * Not final because onDestroy sets it to null to mark the handler as torn down.
	 */
	private ILoaderHandlerContextProvider _contextProvider;
	private final IListViewProvider _listViewProvider; 
	private final AddressbookObserver _dataChangeObserver;
	private final SCViewDescription _viewDescription;
	/**
	 * Null or empty means no name filter is applied in onCreateLoader.
	 */
	private String _filterQuery;
	private final IFilterProvider<SCFriendData, String> _filterProvider;
	
//--------------------------------------------------------------------
// Ctors
//--------------------------------------------------------------------	
	/**
	 * Constructor
	 * @param contextProvider Activity Provider
	 * @param listViewProvider list view provider
	 * @param mediatorFactory Mediator factory. 
	 * @param vd The view descriptioon of the list item view.
	 * @param filterProvider Additional provider to filter the contacts.
	 */
	public SCContactsLoaderHandler(ILoaderHandlerContextProvider contextProvider, IListViewProvider listViewProvider, IContactListItemControllerFactory mediatorFactory, 
			SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider) {
		Ln.d("fc_tmp", "SCContactsLoaderHandler() - contextProvider: %s", contextProvider);
		// This id must match the cases in onCreateLoader and onLoadFinished. Any other id yields no
		// loader and ignores results.
		setLoaderId(LOADER_ADDRESSBOOK);		
		_contextProvider = contextProvider;
		_itemMediatorFactory = mediatorFactory;
		_listViewProvider = listViewProvider;
		_viewDescription = vd;
		_filterProvider = filterProvider;
		
		// Built with _handler, so change callbacks arrive on the looper of the thread that
		// constructed this handler.
		_dataChangeObserver = new AddressbookObserver(_handler);
	}
	
//--------------------------------------------------------------------
// Public Methods
//--------------------------------------------------------------------	
		
	private ILoaderHandlerContext getLoaderActivity() {
		return _contextProvider == null ? null : _contextProvider.getLoaderActivity();
	}
	
	/**
	 * Null when the provider was cleared, when it has no loader activity, or when that activity
	 * has no context.
	 */
	private Context getContext() {
		ILoaderHandlerContext a = getLoaderActivity();
		return a != null ? a.getLoaderContext() : null;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.loaderhandler.IContactLoaderHandler#setFilterQuery(java.lang.String)
	 */
	@Override
	public void setFilterQuery(String query) {
		// Only stored; it takes effect at the next onCreateLoader, so callers must follow it with
		// restart, as the contacts controller does.
		_filterQuery = query;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.loaderhandler.IContactLoaderHandler#getFilterQuery()
	 */
	@Override
	public String getFilterQuery() {
		return _filterQuery;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.loaderhandler.SCBaseLoaderHandler#onCreate()
	 */
	@Override
	public void onCreate() {
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onCreate()");

		// notifyForDescendants is true, so a change anywhere under the Data URI triggers a reload;
		// this requires a non-null context, since there is no null check here.
		getContext().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, _dataChangeObserver);
		// initLoader reuses an existing loader with this id or else creates one via
		// onCreateLoader; it delivers results to onLoadFinished.
		getLoaderActivity().getLoaderManager().initLoader(getLoaderId(), null, SCContactsLoaderHandler.this);
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.loaderhandler.SCBaseLoaderHandler#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onDestroy()");
		// Unregistering must come before the provider is cleared, because getContext depends on
		// it.
		getContext().getContentResolver().unregisterContentObserver(_dataChangeObserver);
		getLoaderActivity().getLoaderManager().destroyLoader(getLoaderId());
		// After this, the pending restart runnables and observer reloads find no loader activity
		// or context and return early.
		_contextProvider = null;
	}
	

	
	/**
	 * Creates the cursor adapter to display a list of contacts.
	 * @param cursor
	 */
	protected SCBaseControllerCursorAdapter<SCFriendData, IContactListItemController, IContactListItemControllerFactory, IDecorator<IContactListItemController>> onCreateAapder(final Cursor cursor) {
		// A flags value of 0 tells CursorAdapter not to register its own content observer or
		// auto-requery; refreshes come only from the loader.
		return new SCContactAdapter(getContext(), cursor, R.layout.sc_friend_listitem, 
				getItemMediatorFactory(), getItemViewDescription(), 0);
	}
	
	/**
	 * Callback being called after the 'contacts' loader is finishing 
	 * to load all device contacts. Creates or update the current cursor adapter
	 * of the list view of the current controller.
	 * @param cursor Resulting cursor of the loading process.
	 * @param itemMediatorFactory The mediator factory to create the mediator instances for the list items.
	 */
	protected void onContactsLoadFinished(final Cursor cursor, final IContactListItemControllerFactory itemMediatorFactory) {		
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - count: %d", cursor.getCount());
		// Skips binding when the handler was destroyed or its context is gone, leaving the list
		// untouched.
		if(getContextProvider() == null || getContextProvider().getLoaderActivity().getLoaderContext() == null) {
			return;
		}
		
		// The adapter is read back from the list view rather than kept in a field, so the list
		// view's current adapter decides between creating and swapping.
		CursorAdapter adapter = getListAdapter();
		if(adapter == null) {
			Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - current Adapter is null...");
			if (getContextProvider() == null) {
				Ln.e("fc_error","* * * Error: SCSelectContactsLoaderHandler.onContactsLoadFinished() - Mediator is null!");
				return;
			}
			Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - create new adapter...");			
			// Created only on the first load; the adapter groups items by the upper-cased first
			// letter of each display name.
			adapter = onCreateAapder(cursor);
			Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - swapping cursor...");
			Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - swapping cursor... - done");
		    getListViewProvider().getListView().setAdapter(adapter);
		    Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - new adpapter successfully set.");
		}else {
			Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
			Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
			// CursorAdapter.changeCursor binds the new cursor and closes the previously bound one.
			adapter.changeCursor(cursor);
			Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");
		}
		Ln.d("fc_tmp","SCContactsLoaderHandler.onContactsLoadFinished() - done.");
	}

	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.loaderhandler.SCBaseLoaderHandler#restart()
	 */
	@Override
	public synchronized void restart() {
		// The work is posted to _handler, so it runs on that handler's looper even when restart is
		// called from another thread; synchronized guards only the posting.
		_handler.post(new Runnable() {
			public void run() {
				try {
					// Returns quietly after onDestroy, when the provider is null.
					if(getLoaderActivity() == null || getLoaderActivity().getLoaderManager() == null) {
						return;
					}
					Loader<Cursor> loader = getLoaderActivity().getLoaderManager().getLoader(getLoaderId());
					// A started loader is passed to cancelLoad first, so an in-flight load for the
					// old filter is cancelled before the new one starts.
					if (loader != null && loader.isStarted()) {
						cancelLoad(loader);
					}
					Ln.d("fc_tmp","SCBaseFriendLoaderHandler.restart() - loader id: %s:", getLoaderId());
					getLoaderActivity().getLoaderManager().restartLoader(getLoaderId(), null, SCContactsLoaderHandler.this).forceLoad();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Ln.d("fc_tmp","SCContactsLoaderHandler.onCreateLoader() - %d", id);
        CursorLoader result = null;
        switch (id) {
           case LOADER_ADDRESSBOOK:
                try {
                	// Matches only phone data rows of contacts with a phone number, so a contact
                	// with two numbers yields two rows; the filtered form adds a name LIKE
                	// placeholder.
                	String selection = !StringExtra.isNullOrEmpty(_filterQuery) ? 
                			ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " <>'0' AND " +
                			ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" +
                			" AND " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?"
                			: 
                    		ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " <>'0' AND " +
                    		ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
                    // The filter is bound as an argument, not spliced into SQL. For example, "an"
                    // becomes "%an%" and matches "Anna" and "Dan", since SQLite LIKE ignores ASCII
                    // case. A % or _ typed by the user still acts as a wildcard.
                    String[] selectionArgs = !StringExtra.isNullOrEmpty(_filterQuery) ? 
                    		new String[]{"%" + _filterQuery + "%"} : null;                    	
                    		
                	// Sorted by display name, ignoring case, so the adapter's letter groups come
                	// out in order.
                	result = new CursorLoader(getContext(), ContactsContract.Data.CONTENT_URI, ContactsContractUtil.CONTACT_PROJECTION, selection, selectionArgs, ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure to build the loader yields null, and LoaderManager then has no
                    // loader for this id.
                    result = null;
                }
                break;
           // Any id other than LOADER_ADDRESSBOOK gets no loader.
           default:
        }
        return result;
    }
		
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.loaderhandler.IContactLoaderHandler#getListView()
	 */
	@Override
	public AbsListView getListView() {
		return _listViewProvider == null ? null : _listViewProvider.getListView();
	}

	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {		
        // A null cursor is logged and returns before super.onLoadFinished is called.
        if(data != null) {
        	Ln.d("fc_tmp","SCContactsLoaderHandler.onLoadFinished() - %d / %d", data.getCount(), loader.getId());
	        // Only the address-book id is bound to the list; other ids skip straight to the base
	        // class.
	        switch(loader.getId()) {
	        	case LOADER_ADDRESSBOOK:
	        		onContactsLoadFinished(data, getItemMediatorFactory());
	        		break;
	        }
        }else {
        	Ln.e("fc_tmp","* * * Error - SCSelectContactsLoaderHandler.onLoadFinished() - cursor is null!");
        	return;
        }
		// Called after binding, so the base class sees the adapter already holding the new cursor.
		super.onLoadFinished(loader, data);
		Ln.d("fc_tmp","SCContactsLoaderHandler.onLoadFinished() - done.");
	}

	/* (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {		
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onLoaderReset()");
		CursorAdapter adapter = getListAdapter();
		if(adapter != null) {
			// Detaches the adapter from the cursor the loader is about to release, so the list
			// stops reading from it.
			adapter.changeCursor(null);
		}
	}

	protected ILoaderHandlerContextProvider getContextProvider() {
		return _contextProvider;
	}

	protected IContactListItemControllerFactory getItemMediatorFactory() {
		return _itemMediatorFactory;
	}

	protected SCViewDescription getItemViewDescription() {
		return _viewDescription;
	}
	protected IListViewProvider getListViewProvider() {
		return _listViewProvider;
	}
	
	/**
	 * Null when there is no list view provider, list view or adapter; an adapter that is not a
	 * CursorAdapter makes the cast throw.
	 */
	protected CursorAdapter getListAdapter() {
		CursorAdapter result = null;
		if(_listViewProvider != null) {			
			AbsListView lv = _listViewProvider.getListView();
			if(lv != null) {
				result = (CursorAdapter)lv.getAdapter();
			}			
		}		
		return result;
	}
	
}
