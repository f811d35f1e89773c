/*
 * Contact-detail screen contract: friend data with its extra data, an edit mode that can switch
 * with or without a full redraw, and saving.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;

public interface IContactDetailController extends IPictureController<IContactDetailViewHodler> {
	SCFriendData getData();
	void setData(SCFriendData data);
	SCFriendExtraData getExtraData();
	boolean isEditing();
	void setEditing(boolean editing, boolean decorate);
	void save();
}
