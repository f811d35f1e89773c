/*
 * Factory type that creates the contact row controller for each SCFriendData item in a list.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface IContactListItemControllerFactory extends IListItemControllerFactory<SCFriendData, IContactListItemController> {
}
