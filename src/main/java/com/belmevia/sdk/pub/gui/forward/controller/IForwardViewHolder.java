/*
 * Exposes the call-forward form's save button, phone number field and on/off switch to the
 * controller and decorator.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IForwardViewHolder extends IViewHolder {
	View getItemButtonSave();
	TextView getItemEditPhoneNumber();
	CompoundButton getItemSwtichOnOff();
}
