/*
 * Defines the contract for a controller that drives one board list row. It reports its row type,
 * listens for view attach changes and remote user pictures, and exposes the per-message actions:
 * share, forward, retry, read report, recall, delete and copy.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public interface IBoardListItemBaseController<V extends IBoardListItemBaseViewHolder> extends View.OnAttachStateChangeListener, IPictureListItemController<SCBoardEventData, V> {
	
	SCBoardListItemType getBoardListItemType();
	public SCBitmapManager.IBitmapListener getRemoteUserPictureListener();
	
	void onShareMessage();
	void onForwardMessage();
	void onRetrySendMessage(boolean encrypt);
	/**
	 * The base implementation prefers a live counter value over the stored status.
	 */
	public int getMessageStatus();
	public void onHandleReadReport();
	public void onRecallMessage();
	public void onDeleteMessage();
	public void onCopyMessage();
}
