/*
 * Exposes the old, new and retyped password fields and the save button.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IChangePassViewHolder extends IViewHolder {
	TextView getItemEditOldPassword();
	TextView getItemEditNewPassword();
	TextView getItemEditRetypePassword();
	View getItemButtonSave();
}
