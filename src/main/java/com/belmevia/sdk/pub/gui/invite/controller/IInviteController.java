/*
 * Contract for the invite form: it takes an SCInvitation and reacts to edits of first name, last
 * name, email and message. It also handles the submit button and reports whether the input is
 * valid.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IInviteController extends IController<IInviteViewHolder> {
	void setData(SCInvitation invitation);
	void onEditFirstnameChanged(TextView textView, Editable s);
	void onEditLastnameChanged(TextView textView, Editable s);
	void onEditEmailChanged(TextView textView, Editable s);
	void onEditMessageChanged(TextView textView, Editable s);
	void onButtonSubmitClick(View v);
	void submit();
	boolean isInputValid();
}
