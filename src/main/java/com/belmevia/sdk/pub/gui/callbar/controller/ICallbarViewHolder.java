/*
 * Exposes the call bar's views: speaker and mic switches as CompoundButtons, DTMF, group-info and
 * hang-up buttons, and labels for callee, status, duration and credits.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface ICallbarViewHolder extends IPictureViewHolder {
	CompoundButton getItemSwitchSpeaker();
	CompoundButton getItemSwitchMic();
	View getItemButtonDTMF();
	View getItemButtonGroupInfo();
	View getItemButtonHangup();
	TextView getItemTextCallee();
	TextView getItemTextStatus();
	TextView getItemTextDuration();
	TextView getItemTextCredits();
}
