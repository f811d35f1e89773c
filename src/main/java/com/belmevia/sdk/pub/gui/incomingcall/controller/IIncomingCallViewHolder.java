/*
 * Incoming call views: the caller picture from the parent interface, the caller text, and reject,
 * take-audio and take-video buttons.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IIncomingCallViewHolder extends IPictureViewHolder {
	View getItemButtonReject();
	View getItemButtonTakeAudio();
	View getItemButtonTakeVideo();
	TextView getItemTextCaller();
}
