/*
 * Loads the device's e-mail contacts through a CursorLoader and shows them in a selectable list.
 * onCreate registers a content observer on the contacts provider and starts the loader. Each
 * finished load is deduplicated by address in applyFilter, then either wrapped in a new
 * SCSelectContactAdapter set on the list view or swapped into the existing adapter. Contact
 * changes call forceLoad on the same loader, and restart posts a loader restart to _handler.
 * onDestroy must follow onCreate: it unregisters the observer, destroys the loader and drops the
 * context provider, after which the context lookups return null.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCBaseLoaderHandler;
import com.belmevia.sdk.pub.gui.selectcontactlist.adapter.SCSelectContactAdapter;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemController;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.SCSelectContactItemControllerFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.StringPair;

import java.util.HashSet;
import java.util.Set;

public class SCSelectContactsLoaderHandler implements ILoaderhandler<Cursor> {

	/**
	 * Reloads the address-book loader whenever the contacts provider reports a change, with
	 * callbacks delivered on _handler's thread. Exceptions, such as those from a missing loader or
	 * a cleared context provider, are printed and ignored.
	 */
	private class AddressbookObserver extends ContentObserver {

		public AddressbookObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			Ln.d("fc_abloader", "SCSelectContactsLoaderHandler.onChange() - %b", selfChange);
			super.onChange(selfChange);
			
			try {
				// The loader id LOADER_ADDRESSBOOK must match the id used in onCreate, restart, onDestroy,
				// onCreateLoader and onLoadFinished.
				getLoaderActivity().getLoaderManager().getLoader(SCBaseLoaderHandler.LOADER_ADDRESSBOOK).forceLoad();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Not final because onDestroy clears it; every context and loader-manager lookup in this class
	 * goes through it.
	 */
	private ILoaderHandlerContextProvider _contextProvider;
	private final ISelectContactItemControllerFactory _itemMediatorFactory;
	private final IListViewProvider _listViewProvider;
	private final SCViewDescription _viewDescription;
	private final String _selectionkey;
	private final IFilterProvider<SCFriendData, String> _filterProvider;

	/**
	 * new Handler() binds to the constructing thread's Looper, so this object must be built on a
	 * thread that has one; observer callbacks and restart work run there.
	 */
	private final Handler _handler = new Handler();
	private final AddressbookObserver _addressbookObserver = new AddressbookObserver(_handler);
	
	public SCSelectContactsLoaderHandler(ILoaderHandlerContextProvider contextProvider,
			IListViewProvider provider,
			ISelectContactItemControllerFactory itemFactory, SCViewDescription viewDescription, IFilterProvider<SCFriendData, String> filterProvider, String selectionkey) {
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler() - contextProvider: %s", contextProvider);
		_contextProvider = contextProvider;
		_itemMediatorFactory = itemFactory;
		_listViewProvider = provider;
		_viewDescription = viewDescription;
		_selectionkey = selectionkey;
		_filterProvider = filterProvider;
	}
	
	/**
	 * Returns null once the provider is gone; onCreate and onDestroy dereference the result
	 * directly, so they need a live provider.
	 */
	private ILoaderHandlerContext getLoaderActivity() {
		return _contextProvider != null ? _contextProvider.getLoaderActivity() : null;
	}
	
	private Context getContext() {
		ILoaderHandlerContext context = getLoaderActivity();
		return context != null ? context.getLoaderContext() : null; 
	}

	@Override
	public void onCreate() {
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onCreate()");
		// notifyForDescendants is true, so changes to URIs below the contacts URI also trigger a
		// reload.
		getContext().getContentResolver().
		 registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, _addressbookObserver);

		getLoaderActivity().getLoaderManager().initLoader(SCBaseLoaderHandler.LOADER_ADDRESSBOOK, null, this);
	}
	

	@Override
	public void onDestroy() {
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onDestroy()");
		getContext().getContentResolver().unregisterContentObserver(_addressbookObserver);
		getLoaderActivity().getLoaderManager().destroyLoader(SCBaseLoaderHandler.LOADER_ADDRESSBOOK);
		_contextProvider = null;
	}
	

	
	protected SCBaseControllerCursorAdapter<SCFriendData, ISelectContactItemController, ISelectContactItemControllerFactory, IDecorator<ISelectContactItemController>> 
		onCreateAapder(Cursor c) {
		// Only the first part of the key is set; the controllers use it as the name of the
		// selection set.
		StringPair selKey = new StringPair(_selectionkey, null);
		return new SCSelectContactAdapter(
				getContext(), 
				c, R.layout.sc_friend_listitem, 
				new SCSelectContactItemControllerFactory(null, selKey), C2CallSdk.instance().getVD().selectContactListItem(), 0);
	}
	
	protected Cursor applyFilter(Cursor cursor) {
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.applyFilter()");
		// keep only the first row for each e-mail address
		MatrixCursor mc = new MatrixCursor(ContactsContractUtil.CONTACT_EMAIL_PROJECTION);
		Set<String> emails = new HashSet<String>();
		// Reading starts before the first row, whatever the cursor's current position.
		cursor.moveToPosition(-1);
		while(cursor.moveToNext()) {
			// Columns are read by position, in the order long, int, string, int, string, string,
			// and the sixth column is taken as the e-mail address.
			String email = cursor.getString(5);
			// Because the loader sorts the rows, the row kept for each address is the first in
			// that order; for example, addresses a, b, a yield rows a and b. A null address is
			// also kept once, since HashSet accepts null.
			if(!emails.contains(email)) {
				emails.add(email);
				mc.addRow(new Object[] {cursor.getLong(0), cursor.getInt(1), 
						cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5) });
			}
		}
		return mc;
	}
	protected void onContactsLoadFinished(Cursor c, ISelectContactItemControllerFactory factory) {
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - count: %d", c.getCount());
		// The adapter receives this deduplicated MatrixCursor, not the loader's own cursor.
		c = applyFilter(c);
		// Drops the result when the handler has been destroyed or the loader context is gone.
		if(this.getContextProvider() == null 
				|| this.getContextProvider().getLoaderActivity().getLoaderContext() == null) {
			return;
		}
		
		CursorAdapter adapter = this.getListAdapter();
		
		if(adapter == null) {
			Ln.d("fc_tmp" ,"SCSelectContactsLoaderHandler.onContactsLoadFinished() - current Adapter is null...");
			if(this.getContextProvider() == null) {
				Ln.e("fc_error", "* * * Error: SCSelectContactsLoaderHandler.onContactsLoadFinished() - Mediator is null!");
				return;
			}
			Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - create new adapter...");
			// A new adapter is built only when the list has none; later loads swap the cursor in
			// the existing adapter.
			adapter = this.onCreateAapder(c);
			Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - swapping cursor...");
			Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - swapping cursor... - done");
			this.getListViewProvider().getListView().setAdapter(adapter);
			Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - new adpapter successfully set.");
			
		}
		else {
			Ln.d("fc_tmp","SCSelectContactsLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
			Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
			// changeCursor closes the previous cursor, which here is the earlier MatrixCursor and
			// not data owned by the loader.
			adapter.changeCursor(c);
			Ln.d("fc_tmp","SCSelectContactsLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");
		}
		
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - done.");
		
	}
	

	@Override
	public synchronized void restart() {
		// Posting moves the restart onto _handler's thread whatever thread calls; synchronized
		// only covers the post itself.
		_handler.post(new Runnable() {
            @Override
			public void run() {
                try {
                    // After onDestroy the provider is null, so nothing is restarted.
                    if (getLoaderActivity() != null && getLoaderActivity().getLoaderManager() != null) {
                        getLoaderActivity().getLoaderManager()
                                .restartLoader(SCBaseLoaderHandler.LOADER_ADDRESSBOOK, null, SCSelectContactsLoaderHandler.this)
                                .forceLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onCreateLoader() - %d", id);
		CursorLoader loader = null;
		
		switch(id) {
		case SCBaseLoaderHandler.LOADER_ADDRESSBOOK:
			try {
				String projection[] = ContactsContractUtil.CONTACT_EMAIL_PROJECTION;
				Uri baseUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
				// Limits the query to the default directory, which holds the local contacts.
				Uri uri = baseUri.buildUpon()
						.appendQueryParameter("directory", String.valueOf(ContactsContract.Directory.DEFAULT))
						.build();
				
				Ln.d("sample_app", "ContactsLoaderHandler.onCreateLoader() - uri: %s", uri);
				// named contacts first, then entries whose name is only an address
				loader = new CursorLoader(getContext(), uri, projection, 
						ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''", null, 
						"CASE WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " 
						+ ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", "
						+ ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE");
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		
		// Returns null for any other id, or when building the loader throws.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if(data == null) {
			Ln.e("fc_tmp", "* * * Error - SCSelectContactsLoaderHandler.onLoadFinished() - cursor is null!");
			return;
		}
		
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onLoadFinished() - %d / %d", data.getCount(), loader.getId());
		// Only the address-book id is handled; results from other loader ids are ignored.
		switch(loader.getId()) {
		case SCBaseLoaderHandler.LOADER_ADDRESSBOOK:
			onContactsLoadFinished(data, getItemMediatorFactory());
			break;
		}
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onLoadFinished() - done.");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onLoaderReset()");
		CursorAdapter adapter = getListAdapter();
		if(adapter != null) {
			// Passing null closes the adapter's current cursor and empties the list until the next
			// load finishes.
			adapter.changeCursor(null);
		}
	}

	protected ILoaderHandlerContextProvider getContextProvider() {
		return _contextProvider;
	}

	protected ISelectContactItemControllerFactory getItemMediatorFactory() {
		return _itemMediatorFactory;
	}
	
	protected SCViewDescription getItemViewDescription() {
		return _viewDescription;
	}

	protected IListViewProvider getListViewProvider() {
		return _listViewProvider;
	}
	
	/**
	 * Returns null when there is no provider or list view; otherwise it casts the list's adapter,
	 * which must then be a CursorAdapter.
	 */
	protected CursorAdapter getListAdapter() {
		CursorAdapter result = null;
		if(_listViewProvider != null) {
			AbsListView listView = _listViewProvider.getListView();
			if(listView != null){
				result = (CursorAdapter) listView.getAdapter();
			}
		}
		return result;
	}


}
