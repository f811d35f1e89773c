/*
 * Gives the video chat controller its screen's views. These are the video slot containers and the
 * preview slot, an info panel with connection, frame rate, lost packet, data rate, resolution and
 * encoding time texts, a quality image, and the call control buttons.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

import java.util.List;

public interface IVideoChatViewHolder extends IViewHolder {
	List<ViewGroup> getItemVideoSlots();
	ViewGroup getItemContainerSlotLayout();
	ViewGroup getItemPreviewSlot();
	View getItemContainerInfo();
	View getItemContainerControls();
	TextView getItemTextConnection();
	TextView getItemTextFPS();
	TextView getItemTextLostPackets();
	TextView getItemTextDataRate();
	TextView getItemTextResolution();
	TextView getItemTextEncodingTime();
	View getItemButtonFillScreen();
	View getItemButtonRotatePreview();
	View getItemButtonSpeaker();
	View getItemButtonMic();
	View getItemButtonToggleCam();
	ImageView getItemImageQuality();
	View getItemButtonHangup();
	View getItemPreviewOverlay();
	View getItemButtonHide();
}
