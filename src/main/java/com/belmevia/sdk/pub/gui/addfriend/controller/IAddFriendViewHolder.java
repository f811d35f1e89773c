/*
 * View holder exposing the text field in which the friend's address is entered.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IAddFriendViewHolder extends IViewHolder {
	TextView getItemEditFriend();
}
