/*
 * Drives one video slot: a FrameSource is attached to its renderer, the renderer can be started
 * and stopped, and the slot's scale type can be toggled.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import com.belmevia.sdk.lib.frame.source.FrameSource;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.SCVideoScaleType;

public interface IVideoSlotController extends IController<IVideoSlotViewHolder> 
{
	/**
	 * Attaches a FrameSource to the underlying renderer.
	 * @param source
	 */
	public void setVideoSource(FrameSource source);
	
	public SCVideoScaleType toggleScaleType();
	
	public void onInvalidateTextureSize();

	public boolean startRenderer();

	public void stopRenderer();
}
