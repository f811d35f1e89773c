/*
 * Views of the video call screen: the GlSurface video surface and its preview overlay, the frame
 * layout, the info and control containers, and a RelativeLayout for slots. It also has text views
 * for connection and stream figures, the call buttons and a quality image.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;
import com.belmevia.sdk.pub.video.GlSurface;

public interface IVideoCallViewHolder extends IViewHolder {
	/**
	 * Typed as GlSurface rather than View, so callers get the surface without casting.
	 */
	GlSurface getItemSurfaceVideo();
	View getItemPreviewOverlay();
	View getItemFrameLayout();
	View getItemContainerInfo();
	View getItemContainerControls();
	RelativeLayout getItemContainerSlots();
	TextView getItemTextConnection();
	TextView getItemTextFPS();
	TextView getItemTextLostPackets();
	TextView getItemTextDataRate();
	TextView getItemTextResolution();
	TextView getItemTextEncodingTime();
	View getItemButtonFillScreen();
	View getItemButtonRotatePreview();
	/**
	 * Speaker and mic are exposed as ImageView, so their images can be changed without casting.
	 */
	ImageView getItemButtonSpeaker();
	ImageView getItemButtonMic();
	View getItemButtonToggleCam();
	View getItemButtonHide();
	View getItemButtonHangup();
	ImageView getItemImageQuality();
}
