/*
 * Views of the registration form: email, first and last name, password and its retype, a country
 * chooser text and the register button.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IRegisterViewHolder extends IViewHolder {
	TextView getItemEditEmail();
	TextView getItemEditFirstname();
	TextView getItemEditLastname();
	TextView getItemEditPassword();
	TextView getItemEditPasswordRetype();
	TextView getItemChooseCountry();
	View getItemButtonRegister();
}
