/*
 * Controller contract for the add-friend screen; addFriend submits the entered address.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IAddFriendController extends IController<IAddFriendViewHolder> {
	void addFriend();
}
