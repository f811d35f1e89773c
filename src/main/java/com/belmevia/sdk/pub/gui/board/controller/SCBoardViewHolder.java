/*
 * Adds the previous button to the base filter-list view holder, which the super call fills from
 * the same root and description.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardViewHolder extends SCBaseFilterListViewHolder implements IBoardViewHolder {

	/**
	 * Slot index that the description maps to the previous button.
	 */
	public static final int VD_BUTTON_PREV = nextVdIndex();

	private final View _buttonPrev;

	public SCBoardViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
		_buttonPrev = vd.getView(view, VD_BUTTON_PREV);
	}

	@Override
	public View getItemButtonPrev() {
		return _buttonPrev;
	}

}
