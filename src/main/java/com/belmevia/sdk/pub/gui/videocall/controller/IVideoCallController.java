/*
 * Contract for the video call screen. It covers starting video, attaching an IVideoSlave, click
 * handlers for hangup, camera, mic, speaker, preview rotation, fill screen and hide, and resetting
 * a fixed position.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.IVideoSlave;

public interface IVideoCallController extends IController<IVideoCallViewHolder> {
	boolean enablePreviewAnimation();
	void startVideo();
	/**
	 * SCVideoCallFactory calls this from onInitController with the slave it was built with.
	 */
	void setVideoSlave(IVideoSlave slave);
	IVideoSlave getVideoSlave();
	void onButtonHideClicked(View v);
	void onSurfaceVideoClicked(View v);
	void onButtonFillSrceenClicked(View v);
	void resetFixedPosition();
	void onButtonHangupClicked(View v);
	void onButtonToggleCamClicked(View v);
	void onButtonMicClicked(View v);
	void onButtonSpeakerClicked(View v);
	void onButtonRotatePreviewClicked(View v);
}
