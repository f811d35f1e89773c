/*
 * Drives a friend-selection screen on top of the base list controller. Each shorter constructor
 * fills in defaults and hands off to the fullest one, which keeps the selection key and the filter
 * provider. When the base class asks for a loader handler, it passes on the first item view
 * description, the filter and the key, and that handler loads and shows the list. The submit
 * button, or a direct call to commitSelection, reads the current selection for the key and reports
 * it twice: once to local listeners and once on the default EventBus. It then fires a finish
 * event.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.events.SCSelectionEvent;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCFriendSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriends.loader.SCSelectFriendsLoaderHandler;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Set;

public class SCSelectFriendsController 
extends SCBaseListController<
	SCFriendData, 
	ISelectFriendsViewHolder, 
	ISelectFriendListItemControllerFactory, 
	SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory>>
implements ISelectFriendsController{
	
	/**
	 * Sent with every SCSelectionEvent so that receivers can tell which screen committed; it is
	 * null until setTag is called.
	 */
	private String _tag;
	
	
	/**
	 * Key under which SCSelectionManager keeps the chosen ids; the loader handler receives the
	 * same key, so list items and commit read one shared selection.
	 */
	protected final String _selectionKey;
	protected final IFilterProvider<SCFriendData, String> _filterProvider;
	
	public SCSelectFriendsController(
			View view, 
			SCViewDescription description, 
			IFilterProvider<SCFriendData, String> filterProvider, 
			String selectionKey) {
		// Wraps the single key in a StringPair whose second element is null.
		this(view, description, filterProvider, new StringPair(selectionKey, null));
		
	}

	public SCSelectFriendsController(
			View view, 
			SCViewDescription description,
			IFilterProvider<SCFriendData, String> filterProvider, 
			StringPair keys) {
		// Falls back to the SDK's default friend list item view description.
		this(view, 
				description, 
				C2CallSdk.instance().getVD().friendListItem(), 
				filterProvider,
				keys);
	}
	
	
	public SCSelectFriendsController(
			View view, 
			SCViewDescription description, 
			SCViewDescription viewDescriptionItem,
			IFilterProvider<SCFriendData, String> filterProvider, 
			StringPair keys) {
		
		// Builds the default item controller factory with a null first argument and the same keys
		// the controller uses.
		this(view, 
				description, 
				viewDescriptionItem, 
				new SCSelectFriendListItemControllerFactory(null, keys),
				filterProvider,
				keys);
		
	}
	
	public SCSelectFriendsController(
			View view, 
			SCViewDescription description, 
			SCViewDescription viewDescriptionItem,
			ISelectFriendListItemControllerFactory factory,
			IFilterProvider<SCFriendData, String> filterProvider, 
			StringPair keys) {
		super(view, description, viewDescriptionItem, factory);
		
		Ln.d("fc_tmp", "SCSelectContactsController.<init>");		
		// keys must not be null; only its first element is kept here.
		_selectionKey = keys.first;
		_filterProvider = filterProvider;
	}

	@Override
	public void setTag(String tag) {
		_tag = tag;
		
	}
	
	public String getTag(String tag) {
		return _tag;
		
	}
	
	@Override
	public SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory> onCreateLoaderHandler(
			IListViewProvider listProvider, 
			ILoaderHandlerContextProvider provider,
			ISelectFriendListItemControllerFactory itemFactory,
			SCViewDescriptionMap vdMap) {
		SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory> handler = null;
		
		Ln.d("fc_tmp", "SCSelectContactsController.onCreateLoaderHandler() - listProvider: %s, listView: %s", 
				listProvider, 
				listProvider != null ? listProvider.getListView() : null);		
		
		// The handler takes the view description at index 0 of the map.
		handler = new SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory>(
							provider, 
							listProvider,
							itemFactory,
							vdMap.get(0),
							_filterProvider, 
							_selectionKey);
		return handler;
	}
	
	@Override
	public void onButtonSubmitClicked(View v) {
		commitSelection();		
	}
	
	@Override
	protected ISelectFriendsViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCSelectFriendsViewHolder(view, vd);
	}
	
	@Override
	protected void onBindViewHolder(ISelectFriendsViewHolder holder) {
		onBindButtonSubmit(holder);
	}
	
	private void onBindButtonSubmit(ISelectFriendsViewHolder holder) {
		View btnSubmit = holder.getItemButtonSubmit();
		// Layouts without a submit button get no listener, and then commitSelection has to be
		// called some other way.
		if(btnSubmit != null) {
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onButtonSubmitClicked(v);					
				}
			});
		}
	}

	


	@Override
	public void commitSelection() {				
		// items stays null when no selection is stored under the key, so both events then carry
		// null rather than an empty array.
		String[] items = null;
		Set <String> selection = SCSelectionManager.instance().getSelection(_selectionKey);
		if(selection != null) {
			items = selection.toArray(new String[selection.size()]);
		}
		
		// Order matters: local listeners see the commit first, then bus subscribers, and only
		// after that does onPostCommitSelection fire the finish event.
		fireEvent(new SCFriendSelectionCommitEvent(_selectionKey, items));
		EventBus.getDefault().post(new SCSelectionEvent(_selectionKey, items, _tag));
		onPostCommitSelection();
	}
	
	public Set <String> getSelection() {
		return SCSelectionManager.instance().getSelection(_selectionKey);
	}
	
	/**
	 * Protected hook run after every commit; by default it fires SCFinishEvent, and subclasses can
	 * override it to change what happens after a commit.
	 */
	protected void onPostCommitSelection(){
		Ln.d("fc_tmp", "SCSelectContactsController.onPostCommitSelection()");
		fireEvent(new SCFinishEvent());		
	}




}
