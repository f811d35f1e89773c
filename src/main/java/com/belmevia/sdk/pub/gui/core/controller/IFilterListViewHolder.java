/*
 * Adds the search field, filter container, search, filter and clear buttons, and the current
 * filter text to a list's views.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public interface IFilterListViewHolder extends IListViewHolder {
	EditText getItemEditSearch();
	View getItemContainerFilter();
	View getItemButtonSearch();
	View getItemButtonFilter();
	View getItemButtonClearFilter();
	TextView getItemTextCurrentFilter();
}
