/*
 * Group member row controller; same contract as any contact row bound to SCFriendData.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;

public interface IGroupMemberListItemController extends IBaseContactListItemController<IGroupMemberListItemViewHolder> {
}
