/*
 * Resolves the incoming call screen's caller text and its reject, take-audio and take-video
 * buttons from the root by view description keys. This adds to the picture views the base class
 * handles.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallInViewHolder extends SCBasePictureViewHolder implements IIncomingCallViewHolder {
	/**
	 * Keys are taken in declaration order when this class initializes, which Java runs after the
	 * superclass has initialized.
	 */
	public static final int VD_TEXT_CALLER = nextVdIndex();
	public static final int VD_BUTTON_REJECT = nextVdIndex();
	public static final int VD_BUTTON_TAKE_AUDIO = nextVdIndex();
	public static final int VD_BUTTON_TAKE_VIDEO = nextVdIndex();

	private final TextView _textCaller;
	private final View _btnReject;
	private final View _btnTakeAudio;
	private final View _btnTakeVideo;

	public SCCallInViewHolder(View root, SCViewDescription vd) {
		super(root, vd);
		// The cast throws ClassCastException if the key maps to a view that is not a TextView.
		_textCaller = (TextView)vd.getView(root, VD_TEXT_CALLER);
		_btnReject = vd.getView(root, VD_BUTTON_REJECT);
		_btnTakeAudio = vd.getView(root, VD_BUTTON_TAKE_AUDIO);
		_btnTakeVideo = vd.getView(root, VD_BUTTON_TAKE_VIDEO);
	}

	@Override
	public View getItemButtonReject() {
		return _btnReject;
	}

	@Override
	public View getItemButtonTakeAudio() {
		return _btnTakeAudio;
	}

	@Override
	public View getItemButtonTakeVideo() {
		return _btnTakeVideo;
	}

	@Override
	public TextView getItemTextCaller() {
		return _textCaller;
	}
}
