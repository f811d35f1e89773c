/*
 * Types the base board-row decorator for text rows; it adds no hooks of its own.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextViewHolder;

public interface IBoardListItemTextDecorator extends IBoardListItemBaseDecorator<IBoardListItemTextController, IBoardListItemTextViewHolder> {
}
