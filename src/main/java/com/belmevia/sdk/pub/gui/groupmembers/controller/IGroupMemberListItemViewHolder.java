/*
 * Group member rows expose exactly the friend row views.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;

public interface IGroupMemberListItemViewHolder extends IFriendListItemViewHolder {
}
