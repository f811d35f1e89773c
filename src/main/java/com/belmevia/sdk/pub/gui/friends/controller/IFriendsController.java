/*
 * Contract for the friends list screen: a filterable list of SCFriendData rows built by a friend
 * row controller factory and loaded by a friend loader handler. The controller itself also acts as
 * the listener for controller requests.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.IFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.IListController;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IFriendLoaderHandler;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.StringPair;

import java.util.Collection;

public interface IFriendsController extends IFilterListController<IFriendsViewHolder>,
	IListController<SCFriendData, IFriendsViewHolder, IFriendListItemControllerFactory, IFriendLoaderHandler<?>>,
	IControllerRequestListener {
	void setFilterMask(int filterMask);
	int getFilterMask();
	StringPair getSelectionKey();
	void deleteSelectedFriends();
	/**
	 * Friends and contacts arrive as two separate collections of string keys.
	 */
	void onDeleteFriends(Collection<String> friends, Collection<String> contacts);
	SCListModus getListModus();
	void setListModus(SCListModus listModus);
}
