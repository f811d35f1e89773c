/*
 * Controller of a list with a search field and filters. It handles the search, filter and clear
 * buttons, text changes and queries. It also shows or hides the filter input and describes the
 * active filter as text.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

public interface IFilterListController<V extends IFilterListViewHolder> extends IController<V> {
	void onButtonSearchClick(View v);
	void onButtonFilterClick(View v);
	void onButtonClearFilterClick(View v);
	void onSearchTextChanged(TextView v, Editable text);
	void clearFilter();
	void onSearchQuery(String query);
	boolean isFilterActive();
	void showFilterDialog();
	String createFilterDescription();
	void showFilterInput(boolean show);
	boolean toggleFilterInput();
	String getSearchText();
	boolean hasInlineDeleteButton();
}
