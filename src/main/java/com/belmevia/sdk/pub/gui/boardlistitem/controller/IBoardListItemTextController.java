/*
 * Fixes the base board-row controller contract to the text view holder type.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

public interface IBoardListItemTextController extends IBoardListItemBaseController<IBoardListItemTextViewHolder> {
}
