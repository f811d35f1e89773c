/*
 * Declares what a selectable contact row controller offers: its selection state, its list mode
 * (SCListModus), whether it can be selected, and the check box callback.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.widget.CompoundButton;

import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;

public interface ISelectContactItemController extends IBaseContactListItemController<ISelectContactItemViewHolder> {
	boolean isSelected();
	SCListModus getModus();
	void setModus(SCListModus modus);
	boolean isSelectable();
	/**
	 * The friend row implementation ignores isChecked and flips the stored selection instead.
	 */
	void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
}
