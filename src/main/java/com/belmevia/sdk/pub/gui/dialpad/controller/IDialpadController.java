/*
 * Controller of the dial pad: it holds the entered number, reacts to digit, delete, call, SMS and
 * extra buttons, and returns the number raw or in E.164 form.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.text.Editable;
import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IDialpadController extends IController<IDialpadViewHolder> {
	void setNumber(String number);
	void onSmsClick(View v);
	void onAddSignClick(View v);
	void onDeleteClick(View v);
	void onDeleteLongClick(View v);
	void onCallClick(View v);
	void onExtraButton1Click(View v);
	void onExtraButton2Click(View v);
	boolean pickNumber();
	void onBrowseAreas(View v);
	void onNumberInfoClick(View v);
	void onNumberChanged(Editable s);
	void onNumberClick(View v, int number);
	String getRawNumber();
	String getE164Number();
}
