/*
 * Invite form views: first name, last name, email and message fields and a submit button.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IInviteViewHolder extends IViewHolder {
	TextView getItemEditFirstname();
	TextView getItemEditLastname();
	TextView getItemEditEmail();
	TextView getItemEditMessage();
	View getItemButtonSubmit();
}
