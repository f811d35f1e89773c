/*
 * Adds hooks for the rich row's progress, text, thumbnail, overlay and action button to the base
 * board-row hooks, each taking the rich controller whose view holder supplies those views.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemRichController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemRichViewHolder;

public interface IBoardListItemRichDecorator extends IBoardListItemBaseDecorator<IBoardListItemRichController, IBoardListItemRichViewHolder> {
	void onDecorateProgress(IBoardListItemRichController controller);
	void onDecorateText(IBoardListItemRichController controller);
	void onDecorateThumb(IBoardListItemRichController controller);
	void onDecorateOverlay(IBoardListItemRichController controller);
	void onDecorateActionButton(IBoardListItemRichController controller);
}
