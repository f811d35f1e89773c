/*
 * Friends screen view holder that leaves view lookup to the filter list base class, passing it the
 * root and view description.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCFriendsViewHolder extends SCBaseFilterListViewHolder implements IFriendsViewHolder {

	public SCFriendsViewHolder(View root, SCViewDescription vd) {
		super(root, vd);
	}
}
