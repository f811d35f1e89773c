/*
 * Views of one contact row: the main view and picture from its parent types, plus the favorite
 * icon, user name, online status text and details button.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IContactListItemViewHolder extends IListItemViewHolder, IPictureViewHolder {
	ImageView getItemFavoriteIcon();
	TextView getItemUserNameView();
	TextView getItemOnlineStatus();
	View getItemButtonDetails();
}
