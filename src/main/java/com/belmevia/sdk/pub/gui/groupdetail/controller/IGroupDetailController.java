/*
 * Contract for the group detail screen: picture and user handling, an editing mode, a moderator
 * check and the SCFriendGroup data. It also has handlers for the name field, the call, video call,
 * message and edit buttons and the secure checkbox, plus saving.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;

public interface IGroupDetailController extends IPictureController<IGroupDetailViewHolder>, IUserController<IGroupDetailViewHolder> {
	void setEditing(boolean value);
	boolean isEditing();
	boolean isModerator();
	void setData(SCFriendGroup data);
	SCFriendGroup getData();
	void onEditGroupNameFocusChange(View v);
	/**
	 * The parameters match TextWatcher.onTextChanged.
	 */
	void onEditGroupNameTextChanged(CharSequence s, int start, int before, int count);
	void onButtonCallClick(View v);
	void onButtonVideoCallClick(View v);
	void onButtonMessageClick(View v);
	void onButtonEditClick(View v);
	void onCheckedChangedSecure(CompoundButton v);
	boolean isSecureMessage();
	void enableSecureMessage(boolean enabled);
	void save();
	void refreshUserPicture();
	void refreshUserPicture(boolean download);
}
