/*
 * Exposes the contact-detail views: name, online-status and email labels, the favourite icon,
 * call, video, message, invite, add-number and save buttons, the add-number section, and tables
 * for profile and extra numbers.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IContactDetailViewHodler extends IPictureViewHolder {
	TextView getItemTextUserName();
	TextView getItemTextOnlineStatus();
	TextView getItemTextEmail();
	View getItemIconFavorite();
	View getItemButtonVideoCall();
	View getItemButtonCall();
	View getItemButtonMessage();
	View getItemButtonInvite();
	View getItemButtonAddNumber();
	View getItemButtonSave();
	View getItemSectionAddNumber();
	TableLayout getItemTableProfileNumbers();
	TableLayout getItemTableExtraNumbers();
}
