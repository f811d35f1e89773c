/*
 * Drives the address-book picking screen. The base list controller gets its rows from
 * SCSelectContactItemControllerFactory and its data from SCSelectContactsLoaderHandler; both
 * receive the same first key. On submit, the set stored under that key is read back and sent as an
 * array in SCFriendSelectionCommitEvent. SCFinishEvent follows by default.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCFriendSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.SCSelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.loader.SCSelectContactsLoaderHandler;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;

import java.util.Set;

/**
 * Lets the user pick address-book e-mail contacts. The picks live in SCSelectionManager under
 * the selection key; the submit button commits them.
 */
public class SCSelectContactsController extends SCBaseListController<SCFriendData, ISelectContactsViewHolder,
	ISelectContactItemControllerFactory, SCSelectContactsLoaderHandler> implements ISelectContactsController {

	/**
	 * First element of the key pair. It names the SCSelectionManager set used by the loader
	 * handler, getSelection and the commit event.
	 */
	protected final String _selectionKey;
	/**
	 * Passed unchanged to every loader handler this controller creates.
	 */
	protected final IFilterProvider<SCFriendData, String> _filterProvider;

	public SCSelectContactsController(View view, SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider, String selectionKey) {
		// Wraps a single key into a pair whose second element is null.
		this(view, vd, filterProvider, new StringPair(selectionKey, null));
	}

	public SCSelectContactsController(View view, SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider, StringPair keys) {
		// The item factory gets no result dispatcher but does get the full key pair; only
		// keys.first is kept here. keys must not be null, or the next line throws.
		super(view, vd, C2CallSdk.vd().selectContactListItem(), new SCSelectContactItemControllerFactory(null, keys));
		_selectionKey = keys.first;
		_filterProvider = filterProvider;
	}

	@Override
	public SCSelectContactsLoaderHandler onCreateLoaderHandler(IListViewProvider listProvider, ILoaderHandlerContextProvider provider,
			ISelectContactItemControllerFactory itemFactory, SCViewDescriptionMap vdMap) {
		// Uses the entry at index 0 of the description map as the row description for the loader
		// handler.
		return new SCSelectContactsLoaderHandler(provider, listProvider, itemFactory, vdMap.get(0), _filterProvider, _selectionKey);
	}

	@Override
	protected ISelectContactsViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCSelectContactsViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(ISelectContactsViewHolder holder) {
		// Clicks go through onButtonSubmitClicked rather than straight to commitSelection, so
		// overriding either method changes what submit does.
		bindClickListener(holder.getItemButtonSubmit(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSubmitClicked(v);
			}
		});
	}

	@Override
	public void onButtonSubmitClicked(View v) {
		commitSelection();
	}

	/**
	 * Fires the commit event with the selected addresses, then onPostCommitSelection.
	 */
	@Override
	public void commitSelection() {
		// A null set from the selection manager gives a null array in the event, not an empty one.
		// A set of two addresses gives a two-element array in the set's iteration order.
		Set<String> selection = getSelection();
		String[] items = selection != null ? selection.toArray(new String[selection.size()]) : null;
		// The commit event is fired before onPostCommitSelection, so listeners receive the
		// selection before the default SCFinishEvent.
		fireEvent(new SCFriendSelectionCommitEvent(_selectionKey, items));
		onPostCommitSelection();
	}

	public Set<String> getSelection() {
		// Asks the selection manager on every call; this controller keeps no copy of the set.
		return SCSelectionManager.instance().getSelection(_selectionKey);
	}

	/**
	 * Override this to keep the screen open after a commit; by default it fires SCFinishEvent.
	 */
	protected void onPostCommitSelection() {
		fireEvent(new SCFinishEvent());
	}
}
