/*
 * Reuses the friend selection factory, passing null as its first argument, and handles only
 * FriendSelectionCommit itself; every other event takes the base path. The activity is remembered
 * in createController because GroupManager needs it when the commit arrives.
 */
package com.belmevia.sdk.pub.gui.addgroup.controller;

import android.app.Activity;
import android.view.View;

import com.belmevia.sdk.lib.events2.GroupManager;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.gui.selectfriends.controller.ISelectFriendsController;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;

/**
 * Friend selection popup for a new group: committing the selection asks for the group name and
 * creates the group from the selected friends.
 */
public class SCAddGroupFactory extends SCSelectFriendsFactory {
	/**
	 * Offers friends only; groups (user type 2) can't be members of a group.
	 */
	public static final IFilterProvider<SCFriendData, String> DEFAULT_FILTER_PROVIDER = new IFilterProvider<SCFriendData, String>() {
		@Override
		public IBaseFilter<SCFriendData, String> onCreateFilter() {
			return SCFriendFilterFactory.createNEqFilter("usertype", 2);
		}
	};

	/**
	 * Pair whose first element is the selection key read back from SCSelectionManager on commit.
	 */
	private final StringPair _selection;
	/**
	 * Set in createController, so a controller must be created before any commit reaches
	 * onControllerEvent.
	 */
	private Activity _context;

	public SCAddGroupFactory(IFilterProvider<SCFriendData, String> filterProvider, StringPair selection) {
		super(null, filterProvider, selection);
		_selection = selection;
	}

	@Override
	public ISelectFriendsController createController(Activity context, View contentView) {
		_context = context;
		return super.createController(context, contentView);
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		switch(event.getEventType()) {
		case FriendSelectionCommit:
			// Unlike SCAddGroupFragment, no completion action is passed, so nothing here closes
			// the screen once the group exists.
			GroupManager.createGroup(_context, SCSelectionManager.instance().getSelection(_selection.first), null, null);
			break;
		default:
			super.onControllerEvent(event);
			break;
		}
	}
}
