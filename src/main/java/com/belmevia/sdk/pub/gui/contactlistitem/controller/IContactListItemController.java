/*
 * Controller of one address-book row with a picture; it can open the contact's detail or a board
 * for a gid.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController;

public interface IContactListItemController extends IPictureListItemController<SCFriendData, IContactListItemViewHolder> {
	boolean openDetail();
	void showBoard(String gid);
}
