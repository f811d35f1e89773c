/*
 * Views of the profile screen on top of the picture view holder: a picture overlay, name and four
 * phone fields, email text and unconfirmed marker, and buttons for password, call forwarding,
 * call-me link, numbers, credit, email confirmation and save.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IProfileViewHolder extends IPictureViewHolder {
	View getItemPictuerOverlay();
	TextView getItemEditFirstName();
	TextView getItemEditLastName();
	View getItemButtonChangePassword();
	View getItemButtonCallForward();
	View getItemButtonCallmeLink();
	TextView getItemButtonManageDID();
	TextView getItemButtonOwnNumber();
	TextView getItemButtonCredit();
	View getItemButtonConfirmEmail();
	TextView getItemTextEmail();
	View getItemEmailUnconfirmed();
	TextView getItemEditPhoneWork();
	TextView getItemEditPhoneMobile();
	TextView getItemEditPhoneHome();
	TextView getItemEditPhoneOther();
	View getItemButtonSave();
}
