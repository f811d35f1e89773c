package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemViewHolder;

/**
 * Address-book rows use the same views and description keys as the friend selection rows.
 */
public class SCSelectContactItemViewHolder extends SCSelectFriendListItemViewHolder {

	public SCSelectContactItemViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}
}
