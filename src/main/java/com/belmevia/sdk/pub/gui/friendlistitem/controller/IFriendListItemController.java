/*
 * Contract for one friend list row controller: opening details, the list mode and whether the row
 * is selectable, toggling favorites and shareCallmeLink.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;

public interface IFriendListItemController extends IBaseContactListItemController<IFriendListItemViewHolder> {
	boolean openDetail();
	SCListModus getModus();
	void setModus(SCListModus modus);
	boolean isSelectable();
	boolean toggleFavorites();
	boolean shareCallmeLink();
}
