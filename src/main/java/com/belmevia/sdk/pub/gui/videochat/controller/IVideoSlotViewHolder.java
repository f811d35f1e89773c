/*
 * Views of one video slot: the TextureView the video is drawn on, an info button and a name text.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IVideoSlotViewHolder extends IViewHolder {
	TextureView getItemVideoSurface();
	View getItemButonInfo();
	TextView getItemTextName();
}
