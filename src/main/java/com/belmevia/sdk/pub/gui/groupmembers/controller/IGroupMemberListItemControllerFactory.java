/*
 * Factory contract that builds group member row controllers from SCFriendData, with no members
 * beyond the list item factory.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface IGroupMemberListItemControllerFactory extends IListItemControllerFactory<SCFriendData, IGroupMemberListItemController> {
}
