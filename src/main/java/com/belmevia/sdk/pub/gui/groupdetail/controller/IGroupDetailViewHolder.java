/*
 * Group detail views: picture views from the parent interface and an editable group name. It also
 * has moderator and online status text, edit, call, video call and message buttons, a member list
 * and a secure checkbox.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IGroupDetailViewHolder extends IPictureViewHolder {
	EditText getItemEditGroupName();
	TextView getItemTextModerator();
	TextView getItemTextOnlineStatus();
	View getItemButtonEdit();
	View getItemButtonVideoCall();
	View getItemButtonCall();
	View getItemButtonMessage();
	ListView getItemListMembers();
	CompoundButton getItemCheckboxSecure();
}
