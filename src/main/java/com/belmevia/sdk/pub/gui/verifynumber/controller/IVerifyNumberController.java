/*
 * Contract for the number verification screen: focus and text callbacks for the number and PIN
 * code fields, the PIN call, submit and cancel buttons, setNumber, setNumberOfSMS, and showing or
 * hiding the PIN code input.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IVerifyNumberController extends IController<IVerifyNumberViewHolder> {
	void onEditPinCodeTextChanged(CharSequence str, int start, int before, int count);
	void onEditPinCodeFocusChanged(View v, boolean focused);
	void onEditNumberFocusChanged(View v, boolean focused);
	void onButtonPinCallClick(View v);
	void onButtonSubmitClick(View v);
	void onButtonCancelClick(View v);
	void setNumber(String s);
	void setNumberOfSMS(String s);
	void onShowPinCodeInput(boolean show);
}
