/*
 * Contract for the friend selection screen: a list controller over SCFriendData rows loaded by
 * SCSelectFriendsLoaderHandler with friend row controllers. It also has a submit action that
 * commits the selection and a settable tag.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListController;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriends.loader.SCSelectFriendsLoaderHandler;

public interface ISelectFriendsController extends IListController<SCFriendData, ISelectFriendsViewHolder,
	ISelectFriendListItemControllerFactory, SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory>> {
	void setTag(String tag);
	void onButtonSubmitClicked(View v);
	void commitSelection();
}
