/*
 * Controller of the custom status screen: it reacts to picking a predefined status, editing the
 * text, clearing, requesting a status, and submitting one.
 */
package com.belmevia.sdk.pub.gui.customstatus.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface ICustomStatusController extends IController<ICustomStatusViewHolder> {
	void onPredefinedSelected(String status);
	void onStatusChanged(String status);
	boolean onSubmitStatus(String status);
	void submit(String status);
	void onButtonClearClicked(View bt);
	void onButtonRequestStatusClicked(View bt);
}
