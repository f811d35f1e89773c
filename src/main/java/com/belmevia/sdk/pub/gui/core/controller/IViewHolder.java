package com.belmevia.sdk.pub.gui.core.controller;

/**
 * Holds the views of one screen or list row, found through a view description.
 */
public interface IViewHolder {
	SCViewDescription getViewDescription();
}
