/*
 * Row views for a friend entry: the shared contact row views plus a favorite icon and a details
 * button.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.view.View;
import android.widget.ImageView;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemViewHolder;

public interface IFriendListItemViewHolder extends IBaseContactListItemViewHolder {
	ImageView getItemFavoriteIcon();
	View getItemButtonDetails();
}
