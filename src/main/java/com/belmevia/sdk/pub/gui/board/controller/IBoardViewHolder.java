/*
 * Filter-list view holder that also exposes the board's previous button.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public interface IBoardViewHolder extends IFilterListViewHolder {
	View getItemButtonPrev();
}
