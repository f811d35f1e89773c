/*
 * Contact list loader handler over a Cursor that also holds a text filter query and exposes its
 * list view.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.database.Cursor;
import android.widget.AbsListView;

import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

public interface IContactLoaderHandler extends ILoaderhandler<Cursor> {
	void setFilterQuery(String query);
	String getFilterQuery();
	AbsListView getListView();
}
