/*
 * Adds the message text view to the base board-row view holder.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.widget.TextView;

public interface IBoardListItemTextViewHolder extends IBoardListItemBaseViewHolder {
	TextView getTextView();
}
