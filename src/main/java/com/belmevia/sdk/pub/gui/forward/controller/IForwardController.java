/*
 * Contract for the call-forward form controller: it holds the SCCallForward data, reacts to the
 * save button and saves.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IForwardController extends IController<IForwardViewHolder> {
	SCCallForward getData();
	void setData(SCCallForward data);
	void onButtonSaveClick(View v);
	void save();
}
