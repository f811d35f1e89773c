/*
 * Factory that builds friend row controllers from SCFriendData and also accepts an
 * IControllerRequestListener through setRequestListener.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface IFriendListItemControllerFactory extends IListItemControllerFactory<SCFriendData, IFriendListItemController> {
	void setRequestListener(IControllerRequestListener requestListener);
}
