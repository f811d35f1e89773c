package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;

/**
 * Address-book row; it reads the friend row's keys, which the contact row description uses.
 */
public class SCContactListItemViewHolder extends SCFriendListItemViewHolder implements IContactListItemViewHolder {

	public SCContactListItemViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}

}
