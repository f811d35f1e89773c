/*
 * Builds one ISelectFriendListItemController for each SCFriendData row.
 * SCSelectFriendListItemControllerFactory implements it.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface ISelectFriendListItemControllerFactory extends IListItemControllerFactory<SCFriendData, ISelectFriendListItemController> {
}
