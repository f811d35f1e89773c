/*
 * Login views plus helpers: access to the remember-password switch, and the entered username and
 * password as strings.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface ILoginViewHolder extends IViewHolder {
	TextView getItemEditUsername();
	TextView getItemEditPassword();
	View getItemButtonLogin();
	View getItemButtonForgotPassword();
	void setRememberPassword(boolean remember);
	boolean isRememberPasswordEnabled();
	String getUsername();
	String getPassword();
}
