/*
 * Filterable board list contract, scoped by a user id and a filter mask, with history clearing and
 * a previous-button handler.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListController;

public interface IBoardController extends IFilterListController<IBoardViewHolder> {
	void setUserId(String id);
	String getUserId();
	int getFilterMask();
	void setFilterMask(int filterMask);
	void clearHistory();
	void onButtonPrevClicked(View v);
}
