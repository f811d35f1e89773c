/*
 * Gives the dial pad's views: the credit, price and number info texts, a flag image, the number
 * field, and its buttons, with digit buttons looked up by number.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IDialpadViewHolder extends IViewHolder {
	TextView getItemTextCredits();
	TextView getItemTextPriceInfo();
	TextView getItemTextNumberInfo();
	ImageView getItemImageFlag();
	EditText getItemEditNumber();
	View getItemButtonSMS();
	View getItemButtonBrowseAreas();
	View getItemButtonNumber(int number);
	View getItemButtonAddSign();
	View getItemButtonDelete();
	View getItemButtonContacts();
	View getItemButtonAssist();
	View getItemButtonCall();
}
