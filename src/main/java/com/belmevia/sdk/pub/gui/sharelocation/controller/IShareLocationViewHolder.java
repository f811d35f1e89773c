/*
 * Views for sharing a location: the address text, the places list and the send button.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IShareLocationViewHolder extends IViewHolder {
	TextView getItemTextAddress();
	ListView getItemListPlaces();
	View getItemButtonSend();
}
