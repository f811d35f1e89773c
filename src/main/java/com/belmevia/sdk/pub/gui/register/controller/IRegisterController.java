/*
 * Controller contract for the registration screen. It takes SCRegistrationData and a decorator
 * from outside, reacts to the country and register clicks and to changes in each text field, and
 * handles input checks through onValidateInput alongside onInputValid and onInputInvalid. register
 * sits beside onRegisterSuccess and onRegisterFailed, the latter given an int error code.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.register.decorator.IRegisterDecorator;

public interface IRegisterController extends IController<IRegisterViewHolder> {
	void setDecorator(IRegisterDecorator decorator);
	void setData(SCRegistrationData data);
	SCRegistrationData getData();
	void onChooseCountryClicked(View view);
	void onButtonRegisterClicked(View view);
	void register();
	void onRegisterSuccess();
	void onRegisterFailed(int error);
	void onInputInvalid();
	void onInputValid();
	boolean onValidateInput();
	void onEditEmailChanged(TextView view, Editable e);
	void onEditFirstnameChanged(TextView view, Editable e);
	void onEditLastnameChanged(TextView view, Editable e);
	void onEditPasswordChanged(TextView view, Editable e);
	void onEditPasswordRetypeChanged(TextView view, Editable e);
}
