/*
 * Row controller for friend selection lists. Clicking the row or changing its check box flips the
 * friend's id in SCSelectionManager and then redraws the row, and isSelected reads the same entry
 * back. All state lives in the selection manager, not in the controller.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.SCSelectContactItemController;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;

/**
 * Friend row of a selection list: the selection under the first key holds friend ids.
 */
public class SCSelectFriendListItemController extends SCSelectContactItemController implements ISelectFriendListItemController {
	/**
	 * The same pair the superclass receives. It must not be null, because isSelected and
	 * toggleSelection read its first element.
	 */
	private final StringPair _selectionManagerKey;

	public SCSelectFriendListItemController(View view, SCViewDescription vd, SCFriendData data, StringPair selectionManagerKey) {
		super(view, vd, data, selectionManagerKey);
		_selectionManagerKey = selectionManagerKey;
	}

	@Override
	public void onMainViewClick(View v) {
		toggleSelection();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores isChecked and flips the stored state, so the selection manager, not the check
		// box, decides the result.
		toggleSelection();
	}

	@Override
	public boolean isSelected() {
		return SCSelectionManager.instance().isSelected(_selectionManagerKey.first, getData().getId());
	}

	private void toggleSelection() {
		// Without a first key nothing is stored, but the row is still reset and redecorated.
		if(_selectionManagerKey.first != null) {
			SCSelectionManager.instance().toogleSelection(_selectionManagerKey.first, getData().getId());
		}
		// Runs after the toggle, so any isSelected call made while decorating already sees the new
		// state.
		reset();
		onDecorate();
	}
}
