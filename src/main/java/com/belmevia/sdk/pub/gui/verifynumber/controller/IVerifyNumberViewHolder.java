/*
 * Views of the verification screen: the number field with its info text and area browse button,
 * the PIN code field with its container, hint and info views, and the submit, cancel and PIN call
 * buttons.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IVerifyNumberViewHolder extends IViewHolder {
	View getItemButtonCancel();
	View getItemButtonPinCall();
	EditText getItemEditNumber();
	TextView getItemTextNumberInfo();
	View getItemButtonBrowseAreas();
	View getItemViewPinCodeInfo();
	EditText getItemEditPinCode();
	TextView getItemTextEnterPinCode();
	View getItemButtonSubmit();
	View getItemContainerPinCode();
}
