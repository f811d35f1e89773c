/*
 * Gives the custom status screen's views: the status text, the list of predefined statuses, and
 * the clear and request buttons.
 */
package com.belmevia.sdk.pub.gui.customstatus.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface ICustomStatusViewHolder extends IViewHolder {
	TextView getItemTextStatus();
	ListView getItemListPredefined();
	View getItemButtonRequestStatus();
	View getItemButtonClear();
}
