/*
 * Common view holder for board rows. It joins the list item and picture holders and adds the
 * header, footer, time and status views that every row kind shares.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IBoardListItemBaseViewHolder extends IListItemViewHolder, IPictureViewHolder {
	TextView getItemHeaderView();
	TextView getItemFooterView();
	TextView getItemHeaderExtraView();
	TextView getItemTime();
	ImageView getItemStatusIcon();
}
