/*
 * Views of the number picker screen: a filter label, the search field whose text filters the list,
 * and the list itself.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IPickNumberViewHolder extends IViewHolder {
	TextView getItemTextFilter();
	EditText getItemEditSearch();
	AbsListView getItemList();
}
