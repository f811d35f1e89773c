/*
 * Adds picture handling to a list item controller: a picture-click callback, a listener for
 * remotely loaded bitmaps and a setter for a prepared picture URL.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.storage.SCBitmapManager;

public interface IPictureListItemController<T, V extends IListItemViewHolder> extends IListItemController<T, V> {
	void onPictureViewClick(View v);
	SCBitmapManager.IBitmapListener getRemotePictureListener();
	void setPreparedPictureUrl(String preparedPictureUrl);
}
