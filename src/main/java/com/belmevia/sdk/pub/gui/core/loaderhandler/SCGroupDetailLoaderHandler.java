/*
 * Shows the members of one friend group in a list and switches between a normal view and an edit
 * view that reuses the select-friend list. onCreateLoader builds an SCFriendLoader for
 * LOADER_GROUP_MEMBERS whose filter depends on the current list mode. onContactsLoadFinished binds
 * each delivered cursor to the list view. It creates a new adapter of the matching kind when none
 * exists or when the mode differs from the one recorded at the previous binding; otherwise it
 * swaps the cursor in place. After binding, the current mode is saved as the last mode, and that
 * saved mode drives the next rebuild decision.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CursorAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.filter.SCGroupMemberFilterFacotry;
import com.belmevia.sdk.pub.gui.core.loader.SCFriendLoader;
import com.belmevia.sdk.pub.gui.groupmembers.adapter.SCGroupMemberCursorAdapter;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemController;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriendlist.adapter.SCSelectFriendCursorAdapter;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemController;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCGroupDetailLoaderHandler extends SCBaseGroupDetailLoaderHandler<Cursor> {

	//**********************************************************************
	// ctor
	//**********************************************************************
	public SCGroupDetailLoaderHandler(
			SCFriendGroup group
	  , 	ILoaderHandlerContextProvider contextProvider
	  , 	IListViewProvider listViewProvider
	  , 	IGroupMemberListItemControllerFactory itemViewFactory
	  , 	SCViewDescription itemViewDescription) {

		// The group is handed to the base class and read back through getGroup() when the member
		// filter is built.
		super(group, contextProvider, listViewProvider, itemViewFactory, itemViewDescription);

		Ln.d("fc_tmp", "SCGroupDetailLoaderHandler() - contextProvider: %s", contextProvider);

	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> res = null;
		Ln.d("fc_db", "SCGroupDetailLoaderHandler.onCreateLoader() - %d", id);

		// Only LOADER_GROUP_MEMBERS is handled; any other id returns null.
		switch(id){
		case LOADER_GROUP_MEMBERS:


            ObservableDao<SCFriendData, String> dao = SCFriendData.dao();
            final SCFriendLoader loader = new SCFriendLoader(getContext(), dao, SCFriendData.PROJECTION_ALL);
			loader.addOrderBy("dipslay_name", true);
			// Normal mode uses the group member filter and every other mode uses the edit filter.
			// The same Normal test picks the adapter in onContactsLoadFinished, so the two choices
			// must stay in step. The filter is fixed when the loader is created, so a mode change
			// needs a new loader before the rows change.
			loader.setFilter(getModus() == SCListModus.Normal ? SCGroupMemberFilterFacotry.createGroupMemberFilter(this.getGroup()) : SCGroupMemberFilterFacotry.createGroupMemberEditFilter(this.getGroup()));
			res = loader;
			break;
		}

		return res;
	}

	/**
	 * Adapter for normal mode: group member rows built with the friend list item layout and the
	 * item factory and view description from the base class.
	 */
	protected SCBaseControllerCursorAdapter<SCFriendData, IGroupMemberListItemController, IGroupMemberListItemControllerFactory, IDecorator<IGroupMemberListItemController>> onCreateAapder(Cursor cursor) {
		return new SCGroupMemberCursorAdapter(
								  getContext()
								  , cursor
								  , R.layout.sc_friend_listitem
								  , this.getItemMediatorFactory()
								  , this.getItemViewDescription()
								  , 0);

	}


	protected SCBaseControllerCursorAdapter<SCFriendData, ISelectFriendListItemController, ISelectFriendListItemControllerFactory, IDecorator<ISelectFriendListItemController>> onCreateEditAapder(Cursor cursor) {
		// The pair's first value, group_members, is passed to addGroupMembersToSelection, and the
		// whole pair goes to the select-friend controller factory, so both receive the same key;
		// the second value is left null.
		StringPair selectedItems = new StringPair("group_members", null);
		this.addGroupMembersToSelection(selectedItems.first);
		// Edit-mode rows use the select-contact view description from the SDK instance rather than
		// the handler's own item description.
		return new SCSelectFriendCursorAdapter(
				getContext()
				, cursor
				, R.layout.sc_friend_listitem
				, new SCSelectFriendListItemControllerFactory(null, selectedItems)
				, C2CallSdk.instance().getVD().selectContactListItem()
				, 0);
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_db", "SCGroupDetailLoaderHandler.onLoaderReset()");


		// changeCursor(null) closes the cursor the adapter held and leaves the list empty until
		// the next delivery.
		CursorAdapter adapter = (CursorAdapter) this.getListAdapter();
		if(adapter != null)
			adapter.changeCursor(null);
	}

	@Override
	protected void onContactsLoadFinished(Cursor cursor, IGroupMemberListItemControllerFactory itemViewFactory) {

		// The cursor must be non-null, since its count is read before anything else.
		Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - count: %d", cursor.getCount());

		// Nothing is bound, and the last mode is not updated, unless the context provider and its
		// loader activity's loader context are present.
		if(this.getContextProvider() != null &&  getContextProvider().getLoaderActivity().getLoaderContext() != null){

			CursorAdapter adapter = (CursorAdapter) this.getListAdapter();

			// The mode is compared with the one saved at the end of the previous binding. For
			// example, switching from Normal to edit makes this true even though an adapter
			// exists, so the member adapter is replaced by a select-friend adapter.
			boolean modusChanged = this.getModus() != this.getLastModus();

			if(modusChanged || adapter == null){

				Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - current Adapter is null...");
				if(this.getContextProvider() == null){
					Ln.e("fc_error", "* * * Error: SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - Mediator is null!");
					return;
				}

				Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - create new adapter...");
				@SuppressWarnings("unchecked")
				SCBaseControllerCursorAdapter<SCFriendData, ?, ?, ?> newAdapter = this.getModus() == SCListModus.Normal ? onCreateAapder(cursor) : onCreateEditAapder(cursor);

				Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - swapping cursor...");
				Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - swapping cursor... - done");
				// The new adapter replaces the old one on the list view; the cursor reaches it
				// through the adapter's constructor rather than through a swap.
				this.getListViewProvider().getListView().setAdapter(newAdapter);
				Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - new adpapter successfully set.");

			}
			else {
				Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
				Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
				// With the mode unchanged and an adapter present, changeCursor installs the new
				// rows and closes the previous cursor.
				adapter.changeCursor(cursor);
				Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");
			}


			// The mode is recorded only after a bind, so if this delivery was skipped, the next
			// one still sees the mode change and rebuilds.
			this.setLastModus(this.getModus());
			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - done.");

		}

	}

}
