/*
 * Adds the call, video and message buttons to the base board-row view holder, looking each one up
 * by its VD_ key when the holder is built.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemCallViewHolder extends SCBoardListItemBaseViewHolder implements IBoardListItemCallViewHolder {

	public static final int VD_BUTTON_CALL = nextVdIndex();
	public static final int VD_BUTTON_VIDEO = nextVdIndex();
	public static final int VD_BUTTON_MESSAGE = nextVdIndex();

	private final View _buttonCall;
	private final View _buttonVideo;
	private final View _buttonMessage;

	public SCBoardListItemCallViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
		// The buttons are kept as plain Views, so no cast is needed and any clickable view type
		// fits.
		_buttonCall = vd.getView(view, VD_BUTTON_CALL);
		_buttonVideo = vd.getView(view, VD_BUTTON_VIDEO);
		_buttonMessage = vd.getView(view, VD_BUTTON_MESSAGE);
	}

	@Override
	public View getButtonCall() {
		return _buttonCall;
	}

	@Override
	public View getButtonVideo() {
		return _buttonVideo;
	}

	@Override
	public View getButtonMessage() {
		return _buttonMessage;
	}

}
