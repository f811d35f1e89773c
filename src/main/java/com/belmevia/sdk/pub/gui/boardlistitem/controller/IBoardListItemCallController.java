/*
 * Board row controller for call entries that is also a user controller, with handlers to call,
 * video call or message the user.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IUserController;

public interface IBoardListItemCallController extends IBoardListItemBaseController<IBoardListItemCallViewHolder>, IUserController<IBoardListItemCallViewHolder> {
	void onButtonCallClick(View v);
	void onButtonVideoClick(View v);
	void onButtonMessageClick(View v);
}
