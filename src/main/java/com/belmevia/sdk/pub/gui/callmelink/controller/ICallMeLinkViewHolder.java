/*
 * Exposes the call-me-link screen's link text, activation switch and share button.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface ICallMeLinkViewHolder extends IViewHolder {
	TextView getItemTextCallMeLink();
	CompoundButton getItemSwitchActivate();
	View getItemButtonShare();
}
