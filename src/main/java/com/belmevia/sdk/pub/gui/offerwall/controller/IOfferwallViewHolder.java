/*
 * View-holder contract for the offer list screen, exposing the list widget and a status view.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.view.View;
import android.widget.AbsListView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IOfferwallViewHolder extends IViewHolder {
	AbsListView getItemList();
	View getItemTextStatus();
}
