/*
 * Contract for the video chat screen's controller, bound to an IVideoChatViewHolder. It starts the
 * video, holds the video slave, and handles the screen's button and surface clicks, each handler
 * taking the clicked View.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.IVideoSlave;

public interface IVideoChatController extends IController<IVideoChatViewHolder> {
	boolean enablePreviewAnimation();
	void startVideo();
	void setVideoSlave(IVideoSlave videoSlave);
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
