/*
 * Builds one ISelectContactItemController for each SCFriendData row.
 * SCSelectContactItemControllerFactory implements it.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface ISelectContactItemControllerFactory extends IListItemControllerFactory<SCFriendData, ISelectContactItemController> {
}
