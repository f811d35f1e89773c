/*
 * Finds the friend text field once, through the view description rather than a fixed id.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAddFriendViewHolder extends SCBaseViewHolder implements IAddFriendViewHolder {
	/**
	 * Slot index taken from nextVdIndex() when the class loads; the view description maps it to
	 * the actual view.
	 */
	public static final int VD_EDIT_FRIEND = nextVdIndex();

	private final TextView _editFriend;

	public SCAddFriendViewHolder(View root, SCViewDescription vd) {
		super(vd);
		_editFriend = (TextView)vd.getView(root, VD_EDIT_FRIEND);
	}

	@Override
	public TextView getItemEditFriend() {
		return _editFriend;
	}
}
