package com.belmevia.sdk.pub.util;

import android.widget.AbsListView;

/**
 * Gives the list view a loader fills.
 */
public interface IListViewProvider {
	AbsListView getListView();
}
