package com.belmevia.sdk.pub.gui.selectfriendlist.adapter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;

/**
 * Selection adapter with inverted highlighting: selected rows are shown disabled (used for
 * marking friends to delete).
 */
public class SCInvSelectFriendCursorAdapter extends SCSelectFriendCursorAdapter {

	public SCInvSelectFriendCursorAdapter(Context context, Cursor c, int layout, ISelectFriendListItemControllerFactory factory,
			SCViewDescription vd, int flags) {
		super(context, c, layout, factory, vd, flags);
	}

	@Override
	protected boolean isInverseMode() {
		return true;
	}
}
