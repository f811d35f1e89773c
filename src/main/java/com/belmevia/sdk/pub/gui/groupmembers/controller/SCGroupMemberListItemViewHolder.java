package com.belmevia.sdk.pub.gui.groupmembers.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;

/**
 * Group member rows use the friend row's views and description keys.
 */
public class SCGroupMemberListItemViewHolder extends SCFriendListItemViewHolder implements IGroupMemberListItemViewHolder {

	public SCGroupMemberListItemViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}
}
