/*
 * Extends the base decorator with the updates a video chat screen needs as state changes: speaker
 * and microphone icons, a connection quality level and live call statistics.
 */
package com.belmevia.sdk.pub.gui.videochat.decorator;

import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoChatController;

public interface IVideoChatDecorator extends IDecorator<IVideoChatController> {
	void decorateButtonStates(IVideoChatController ctrl);
	void decorateConnectionQuality(IVideoChatController ctrl, int quality);
	void decorateCallStatistics(IVideoChatController ctrl, CaptureSettings sets);
	
}
