package com.belmevia.sdk.pub.gui.videocall.decorator;

import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;

/**
 * Decorator for the video call screen. It refreshes the speaker and mic buttons, the connection
 * quality icon and the statistics texts from the controller's view holder and current audio state.
 */
public interface IVideoCallDecorator extends IDecorator<IVideoCallController> 
{
	/**
	 * Updates the states of the speaker and mic buttons based on the current audio state.<br>
	 * 
	 * @param controller
	 */
	public abstract void decorateButtonStates(IVideoCallController controller);
	
	/**
	 * Updates the Connection quality icon.
	 * 
	 * @param controller 
	 *        the active controller
	 * @param con 
	 *        the connection quality level
	 */
	public void decorateConnectionQuality(IVideoCallController controller, int con);

	/**
	 * Updates the call-statistics.<br>
	 * The call-statistics are typically displayed at the video call screen.<br>
	 * 
	 * @param controller 
	 *        the active controller instance
	 * @param settings
	 *        the current call statistics
	 */
	public void decorateCallStatistics(IVideoCallController controller, CaptureSettings settings);
}
