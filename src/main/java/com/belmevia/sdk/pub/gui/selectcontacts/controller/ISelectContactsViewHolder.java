/*
 * List screen views plus the submit button that commits the selection.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IListViewHolder;

public interface ISelectContactsViewHolder extends IListViewHolder {
	View getItemButtonSubmit();
}
