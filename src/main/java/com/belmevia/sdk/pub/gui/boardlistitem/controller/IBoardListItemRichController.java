/*
 * Board row controller for rich messages. It adds an action button handler, a bitmap listener for
 * the preview image, access to the rich message type, and a call that clears the rich content.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public interface IBoardListItemRichController extends IBoardListItemBaseController<IBoardListItemRichViewHolder> {
	void onButtonActionClick(View v);
	SCBitmapManager.IBitmapListener getPreviewImageListener();
	void clearRichContent();
	void setRichMessageType(SCRichMessageType messageType);
	SCRichMessageType getRichMessageType();
}
