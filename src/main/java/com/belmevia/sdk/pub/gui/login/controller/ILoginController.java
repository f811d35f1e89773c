/*
 * Contract for the login screen: login and forgot-password button handlers, and editor-action
 * handlers for the username and password fields. It also has a hook to start the main activity.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface ILoginController extends IController<ILoginViewHolder> {
	void onButtonLoginClick(View view);
	boolean onPasswordEditAction(TextView view, int actionId, KeyEvent event);
	boolean onUsernameEditAction(TextView view, int actionId, KeyEvent event);
	void onButtonForgotPasswordClick(View view);
	void onStartMainActivity();
}
