/*
 * Change-password screen contract: it validates input, saves, and receives text changes from the
 * old, new and retyped password fields plus save-button clicks.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IChangePassController extends IController<IChangePassViewHolder> {
	boolean isInputValid();
	void save();
	void onEditOldPassChanged(TextView view, Editable editable);
	void onEditNewPassChanged(TextView view, Editable editable);
	void onEditRetypePassChanged(TextView view, Editable editable);
	void onButtonSaveClick(View v);
}
