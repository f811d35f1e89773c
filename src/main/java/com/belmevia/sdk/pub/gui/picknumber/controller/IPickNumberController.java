/*
 * Controller contract for the number picker screen, with a String tag that callers can set and
 * read back.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IPickNumberController extends IController<IPickNumberViewHolder> {
	void setTag(String tag);
	String getTag();
}
