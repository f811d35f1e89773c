/*
 * Looks up every call-bar view once, when the holder is built, by handing its VD_ key to the view
 * description. The getters then return the stored references, so no lookup happens per call. The
 * superclass constructor resolves the picture views before any of these.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallbarViewHolder extends SCBasePictureViewHolder implements ICallbarViewHolder {

	public static final int VD_BUTTON_DTMF = nextVdIndex();
	public static final int VD_SWITCH_SPEAKER = nextVdIndex();
	public static final int VD_SWITCH_MIC = nextVdIndex();
	public static final int VD_BUTTON_GROUP_INFO = nextVdIndex();
	public static final int VD_TEXT_CALLEE = nextVdIndex();
	public static final int VD_TEXT_STATUS = nextVdIndex();
	public static final int VD_TEXT_DURATION = nextVdIndex();
	public static final int VD_TEXT_CREDITS = nextVdIndex();
	public static final int VD_TEXT_CODEC = nextVdIndex();
	public static final int VD_BUTTON_HANGUP = nextVdIndex();

	/**
	 * The DTMF, group-info and hang-up buttons are plain Views and need no cast; the switches and
	 * labels are narrowed to the types the interface returns.
	 */
	private final View _buttonDtmf;
	private final CompoundButton _switchSpeaker;
	private final CompoundButton _switchMic;
	private final View _buttonGroupInfo;
	private final TextView _textCallee;
	private final TextView _textStatus;
	private final TextView _textDuration;
	private final TextView _textCredits;
	private final View _buttonHangup;

	public SCCallbarViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
		_buttonDtmf = vd.getView(view, VD_BUTTON_DTMF);
		// These casts throw ClassCastException if a key maps to a view of another type. The layout
		// must therefore supply CompoundButtons for both switches and TextViews for the four
		// labels; a null result stays null.
		_switchSpeaker = (CompoundButton) vd.getView(view, VD_SWITCH_SPEAKER);
		_switchMic = (CompoundButton) vd.getView(view, VD_SWITCH_MIC);
		_buttonGroupInfo = vd.getView(view, VD_BUTTON_GROUP_INFO);
		_textCallee = (TextView) vd.getView(view, VD_TEXT_CALLEE);
		_textStatus = (TextView) vd.getView(view, VD_TEXT_STATUS);
		_textDuration = (TextView) vd.getView(view, VD_TEXT_DURATION);
		_textCredits = (TextView) vd.getView(view, VD_TEXT_CREDITS);
		_buttonHangup = vd.getView(view, VD_BUTTON_HANGUP);
	}

	/**
	 * All getters return the final references fixed in the constructor, so views swapped in the
	 * layout afterwards are not picked up.
	 */
	@Override
	public CompoundButton getItemSwitchSpeaker() {
		return _switchSpeaker;
	}

	@Override
	public CompoundButton getItemSwitchMic() {
		return _switchMic;
	}

	@Override
	public View getItemButtonDTMF() {
		return _buttonDtmf;
	}

	@Override
	public View getItemButtonGroupInfo() {
		return _buttonGroupInfo;
	}

	@Override
	public View getItemButtonHangup() {
		return _buttonHangup;
	}

	@Override
	public TextView getItemTextCallee() {
		return _textCallee;
	}

	@Override
	public TextView getItemTextStatus() {
		return _textStatus;
	}

	@Override
	public TextView getItemTextDuration() {
		return _textDuration;
	}

	@Override
	public TextView getItemTextCredits() {
		return _textCredits;
	}

}
