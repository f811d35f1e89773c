/*
 * Adds a call-icon hook to the base board-row decorator, typed to call-row controllers and view
 * holders.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallViewHolder;

public interface IBoardListItemCallDecorator extends IBoardListItemBaseDecorator<IBoardListItemCallController, IBoardListItemCallViewHolder> {
	void onDecorateCallIcon(IBoardListItemCallController controller);
}
