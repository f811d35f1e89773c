package com.belmevia.sdk.pub.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.belmevia.sdk.lib.events2.GroupManager;
import com.belmevia.sdk.pub.gui.core.events.SCSelectionCommitEvent;
import com.belmevia.sdk.pub.util.SCSelectionManager;

/**
 * Picks the members of a new group from the friends list. Committing the selection asks for the
 * group name and creates the group; the screen closes once it exists.
 */
public class SCAddGroupFragment extends SCSelectFriendsFragment {

	public static SCAddGroupFragment create(String selKey, int layout) {
		Bundle args = new Bundle();
		args.putString("com.belmevia.sdk.sel_key_friends", selKey);
		if (layout != 0)
			args.putInt("com.belmevia.sdk.layout", layout);

		SCAddGroupFragment f = new SCAddGroupFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected void onSelectionCommitted(SCSelectionCommitEvent e) {
		final Activity activity = getActivity();
		GroupManager.createGroup(activity, SCSelectionManager.instance().getSelection(getSelectionKey()), new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		}, null);
	}
}
