/*
 * Feeds SCFriendData rows to a friend list view. onCreateLoader builds an SCFriendLoader for the
 * handler's own loader id, sorted and filtered from the base class's filter query and mask.
 * onContactsLoadFinished then binds each delivered cursor to the list view. On the first usable
 * delivery it creates an SCFriendCursorAdapter through onCreateAdapder and sets it on the list
 * view; later deliveries only swap cursors into that adapter. Binding is skipped unless the
 * context provider and its loader activity's loader context are present, and a closed cursor
 * triggers restart() instead.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.adapter.SCFriendCursorAdapter;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.loader.SCFriendLoader;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;

/**
 * Loader handler for the friend list backed by a Cursor. The loader id is passed to the base
 * class, which loads and observes under it.
 */
public class SCFriendLoaderHandler extends SCBaseFriendLoaderHandler<Cursor>
{

	    public SCFriendLoaderHandler(ILoaderHandlerContextProvider contextProvider,
                                     IListViewProvider listViewProvider,
                                     IFriendListItemControllerFactory factory,
                                     SCViewDescription viewDescription,
                                     int loaderId) {

            // The loaderId is handed to the base class, and onCreateLoader serves only the id that
            // getLoaderId() reports.
            super(contextProvider, listViewProvider, factory, viewDescription, loaderId);
            Ln.d("fc_tmp", "SCFriendLoaderHandler() - contextProvider: %s", contextProvider);
	    }


	    /**
	     * Builds the friend list adapter from the item layout, the list header layout and its
	     * title view id, plus the factory and view description passed in; the last argument is
	     * passed as 0.
	     */
	    protected SCBaseControllerCursorAdapter<SCFriendData, IFriendListItemController, IFriendListItemControllerFactory, IDecorator<IFriendListItemController>> onCreateAdapder(Cursor cursor,
                                                        IFriendListItemControllerFactory factory,
                                                        SCViewDescription description) {
	        Ln.d("fc_tmp", "SCFriendLoaderHandler.onCreateAapder() - this: %s", this);
	        return new SCFriendCursorAdapter(
                getContext(),
                cursor,
                R.layout.sc_friend_listitem,
                R.layout.sc_std_list_header,
                R.id.list_header_title,
                factory,
                description,
                0);

	    }

	    @Override
	    protected synchronized void onContactsLoadFinished(Cursor cursor, IFriendListItemControllerFactory factory) {

            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - listViewProvider: %s", getListViewProvider());
	        Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - cursor: %s, isClosed: %b, count: %d"
                , cursor
                , cursor == null || cursor.isClosed()
                , cursor != null ? cursor.getCount() : -1);
	        // The cursor must be non-null here, because isClosed() is called on it directly; a
	        // closed cursor cannot be bound, so restart() requests a fresh load.
	        if(cursor.isClosed()) {
                Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - the cursor is already closed -> ignore this!");
                restart();
	        }
	        else if(getContextProvider() != null && getContextProvider().getLoaderActivity().getLoaderContext() != null) {


	            // getListAdapter yields null when there is no provider, list view or adapter, and
	            // that null leads to creating a new adapter below.
	            CursorAdapter adapter = (CursorAdapter) getListAdapter();
	            if(adapter == null) {
	                Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - current Adapter is null...");
	                if(getContextProvider() == null){
	                    Ln.e("fc_error", "* * * Error: FriendLoaderHandler.onContactsLoadFinished() - Mediator is null!");
	                    return;
	                }

	                Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - create new adapter..., this: %s", this);
	                // The factory and view description come from the base class getters, not from
	                // the factory parameter of this callback.
	                adapter = onCreateAdapder(cursor, getItemControllerFactory(), getItemViewDescription());
	                Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - swapping cursor...");
	                this.getListView().setAdapter(adapter);
	                Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - new adpapter successfully set. list count: %d", this.getListView().getCount());
	            }
	            else {
	                Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
                    Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
	                // changeCursor closes the adapter's previous cursor once the new one is
	                // installed.
	                adapter.changeCursor(cursor);
	                Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");
	            }

	            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - done.");
	        }
	    }


	    @Override
	    public void onLoaderReset(Loader<Cursor> loader) {
	        // Reset is only logged here; no cursor is detached from the adapter.
	        Ln.d("fc_db", "SCFriendLoaderHandler.onLoaderReset()");
	    }

	    @Override
	    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	        Loader<Cursor> res = null;
	        Ln.d("fc_db", "SCFriendLoaderHandler.onCreateLoader() - %d / %d", id, this.getLoaderId());
	        if(id == this.getLoaderId()) {

	            // The filter query, after nullToEmpty, is held in filterUserid and passed to
	            // onCreateFilter with the current filter mask; both values are read at the moment
	            // the loader is created.
	            final String filterUserid = StringExtra2.nullToEmpty(getFilterQuery());

                ObservableDao<SCFriendData, String> dao = SCFriendData.dao();
	            final SCFriendLoader loader = new SCFriendLoader(getContext(), dao, SCFriendData.PROJECTION_ALL);
	            // Rows are ordered on the dipslay_name column with the flag set to true.
	            loader.addOrderBy("dipslay_name", true);
	            loader.setFilter(onCreateFilter(filterUserid, getFilterMask()));
	            res = loader;
	        }

	        return res;
	    }


	//**********************************************************************
	// protected
	//**********************************************************************
	    protected CursorAdapter getListAdapter(){
            // Each level is null-checked, so a missing provider, list view or adapter all give
            // null; an adapter that is not a CursorAdapter would fail the cast.
            IListViewProvider listViewProvider = getListViewProvider();
	        if(listViewProvider != null) {
                AbsListView listView = listViewProvider.getListView();
                if(listView != null) {
                    return (CursorAdapter)listView.getAdapter();
                }

            }

            return (null);
	    }




}
