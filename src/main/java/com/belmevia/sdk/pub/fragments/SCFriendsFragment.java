/*
 * Friends list that turns controller events into host callbacks and lets the host filter and
 * search the list. The fragment is its own communication object: onCreateCommunication returns it,
 * and onBindCommunication registers it with the host, which can then call setFilter and
 * searchQuery. Open-contact, open-group and open-board events pass an id or group to the matching
 * callback. A list-mode change invalidates the options menu, and onCreateOptionsMenu then chooses
 * the selection menu in Delete mode or the regular friend-list menu otherwise. Save deletes the
 * selected friends, and add-friend shows a dialog from the SDK's dialog factory.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.fragments.communication.IFriendsFragmentCommunictation;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCListModusChangedEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenBoardEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenContactDetailEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenGroupDetailEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.gui.friends.controller.SCFriendsController;

public class SCFriendsFragment extends SCBaseFragment<IFriendsController, SCFriendsFragment.Callbacks> implements IFriendsFragmentCommunictation {
	
	

	/**
	 * Host-side callbacks. onRegisterFriendsCommunictation hands the host a reference through
	 * which it can call back into this fragment.
	 */
	public static interface Callbacks extends IFragmentCallbacks {
		void onShowBoard(String userId);
		void onShowGroupDetail(SCFriendGroup group);
		void onShowContactDetail(String userId, int contactType);
		void onRegisterFriendsCommunictation(IFriendsFragmentCommunictation friendsFragmentCommunictationAware);
	}
	
	public SCFriendsFragment() {
		super(Callbacks.class);
	}
	
	public static SCFriendsFragment create(int layout){
		Bundle data = new Bundle();
		data.putInt("com.belmevia.sdk.layout", layout);

		SCFriendsFragment result = new SCFriendsFragment();
		result.setArguments(data);
		return result;
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_friends;
	}

	@Override
	protected IFragmentCommunication onCreateCommunication() {
		// The host receives this fragment itself as the communication object, not a separate
		// wrapper.
		return this;
	}
	
	@Override
	protected void onBindCommunication(Callbacks callbacks) {
		// Gives the host this fragment so that it can call setFilter and searchQuery.
		callbacks.onRegisterFriendsCommunictation(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected IFriendsController onCreateController(View view, SCViewDescription vd) {
		// List items get the SDK's friend-list-item view description and an item controller
		// factory built with two null arguments. The last constructor argument is null as well.
		return new SCFriendsController(view, vd, C2CallSdk.instance().getVD().friendListItem(), new SCFriendListItemControllerFactory(null, null), null);
	}

	/**
	 * The body is empty and does not call super, so no post-create setup runs for the controller
	 * here.
	 */
	@Override
	protected void onControllerPostCreate(IFriendsController controller) {
	}
		
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().friends();
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		// A null event is logged as an error and dropped instead of being dereferenced.
		if(event== null)
			Ln.e("fc_tmp", "* * * Warning: FriendListFragment.onMediatorEvent() - event is null!");
		else {
			Ln.d("fc_tmp", "FriendsFragment.onMediatorEvent() - %s", event.getEventType());
			switch (event.getEventType()) {
			
			case OpenContactDetail:
				// Each case casts to the event class that matches its type, so an event whose type
				// and class disagree would throw ClassCastException.
				SCOpenContactDetailEvent evt = (SCOpenContactDetailEvent)event;
				getCallbacks().onShowContactDetail(evt.getId(), evt.getContactType());
				break;
			
			case OpenGroupDetail:
				getCallbacks().onShowGroupDetail(((SCOpenGroupDetailEvent)event).getGroup());
				break;

			case OpenBoard:
				getCallbacks().onShowBoard(((SCOpenBoardEvent)event).getUserid());
				break;
			case ListModusChanged:
				onEditModusChanged((SCListModusChangedEvent)event);
				break;
			// Any other event type is dropped; unlike the other screens, it is not passed on to
			// super.onControllerEvent.
			default:
				break;
			}		
		}
	}
	@Override
	public void setFilter(int mask) {
		// Both host-facing methods need the controller, so calling them before it is created
		// throws IllegalStateException.
		if(getController() == null)
			throw new IllegalStateException("Mediator must not be null!");
			
		 getController().setFilterMask(mask);
	}
	
	@Override
	public void searchQuery(String query) {
		if(getController() == null)
			throw new IllegalStateException("Mediator must not be null!");
			
		getController().onSearchQuery(query);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Ln.d("fc_tmp", "FriendsFragment.onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);
		
		// Delete mode gets the selection menu. Any other mode, or no controller yet, gets the
		// regular friend-list menu.
		if(getController() != null && getController().getListModus() == SCListModus.Delete){
			Ln.d("fc_tmp", "FriendsFragment.onCreateOptionsMenu() - inflating menu R.menu.menu_select_contact");
			inflater.inflate(R.menu.sc_menu_select_contact, menu);
		}
		else 
			inflater.inflate(R.menu.sc_menu_friendlist, menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a controller no item is handled, and the base class is never consulted in this
		// method.
		if(getController() == null)
			return false;
		
		// every item is treated as handled once a controller exists
		boolean result = true;
		int id = item.getItemId();
		if(id == R.id.menu_save){
			getController().deleteSelectedFriends();
			result = true;
		}
		
		else if(id == getId("menu_add_friend")){	
			// The dialog factory may return null, in which case nothing is shown but the item
			// still counts as handled.
			SCChoiceDialog dlg = C2CallSdk.dialogFactory().createAddFriendDialog(getController());
			if(dlg != null)
				dlg.show();
			result = true;
		}
			
		return result;
	}

	protected void onEditModusChanged(SCListModusChangedEvent event) {
		Ln.d("fc_tmp", "FriendsFragment.onEditModusChanged() - %s", event.getModus());
		// Rebuilding the menu re-runs onCreateOptionsMenu, which then picks the menu that fits the
		// new list mode.
		getActivity().invalidateOptionsMenu();		
	}
}
