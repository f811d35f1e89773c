/*
 * List screen views plus the submit button that commits the friend selection.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IListViewHolder;

public interface ISelectFriendsViewHolder extends IListViewHolder {
	View getItemButtonSubmit();
}
