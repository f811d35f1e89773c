/*
 * Row view holder for selectable contacts: the friend row views plus the check box used for
 * selection.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.widget.CompoundButton;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;

public interface ISelectContactItemViewHolder extends IFriendListItemViewHolder {
	CompoundButton getItemCheckBox();
}
