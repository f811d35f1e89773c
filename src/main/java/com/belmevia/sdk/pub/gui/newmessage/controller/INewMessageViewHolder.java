/*
 * View-holder contract for the new-message screen, extending IViewHolder with accessors for the
 * image preview, recipient name, number and "to" views, the SMS header, price and character-count
 * texts, share toggle, message field, send and attach buttons, and secure checkbox.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface INewMessageViewHolder extends IViewHolder {
	ImageView getImagePreview();
	TextView getItemTextName();
	TextView getItemTextNumber();
	TextView getItemTextTo();
	View getItemContainerShare();
	View getItemContainerSmsHeader();
	TextView getItemTextPriceInfo();
	TextView getItemTextCharCount();
	CompoundButton getItemButtonShareFaacebook();
	TextView getItemEditMessage();
	View getItemButtonSend();
	View getItemButtonAttach();
	View getItemContainerTo();
	CompoundButton getItemCheckboxSecure();
}
