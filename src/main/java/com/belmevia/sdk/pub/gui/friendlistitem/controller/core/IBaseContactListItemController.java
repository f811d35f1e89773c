/*
 * Base for picture-showing contact row controllers bound to SCFriendData, generic in the row's
 * view holder type.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller.core;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController;

public interface IBaseContactListItemController<V extends IBaseContactListItemViewHolder> extends IPictureListItemController<SCFriendData, V> {
}
