/*
 * A list screen's views, with the AbsListView that shows the rows.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.widget.AbsListView;

public interface IListViewHolder extends IViewHolder {
	AbsListView getItemList();
}
