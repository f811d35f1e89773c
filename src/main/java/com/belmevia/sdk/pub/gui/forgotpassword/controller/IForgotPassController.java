/*
 * Controller of the forgot-password screen: it validates the entered input and submits it from the
 * button.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IForgotPassController extends IController<IForgotPassViewHolder> {
	boolean isInputValid();
	void submit();
	void onButtonSubmitClick(View v);
}
