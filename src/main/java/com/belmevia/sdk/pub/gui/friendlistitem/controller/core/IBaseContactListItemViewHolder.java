/*
 * Views shared by contact rows: picture and list item views from the parent interfaces, plus the
 * main view, online status, user name and secure icon.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller.core;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IBaseContactListItemViewHolder extends IPictureViewHolder, IListItemViewHolder {
	View getMainView();
	TextView getItemOnlineStatus();
	TextView getItemUserNameView();
	View getItemSecureIcon();
}
