/*
 * Paints a video chat screen's changing parts from current state: button icons from speakerphone
 * routing and the global capture mute, a quality icon from a numeric level, and statistics text
 * from capture settings. decorate does nothing, so the screen changes only through the three
 * specific calls. The statistics strings are built on the calling thread and then posted to the
 * controller's handler, which writes them into the views.
 */
package com.belmevia.sdk.pub.gui.videochat.decorator;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoChatController;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoChatViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SCVideoChatDecorator 
	extends SCBaseDecorator<IVideoChatController>
	implements IVideoChatDecorator
{
	/**
	 * Two decimals with at least one integer digit, for example 0.5 becomes "0.50" and 3.14159
	 * becomes "3.14".
	 */
	private final NumberFormat _formatter = new DecimalFormat("#0.00");
	
	@Override
	public void decorate(IVideoChatController ctrl) {
	}

	@Override
	public void decorateButtonStates(IVideoChatController ctrl) {
		boolean speakerOn = AudioUtils.isSpeakerphoneOn(ctrl.getContext());
		int resSpeaker = speakerOn ? R.drawable.sc_device_access_volume_on : R.drawable.sc_device_access_volume_muted;
		// The mic icon follows a global silence flag, not any state held by the controller.
		int resMic = Capture.isGlobalSilence() ? R.drawable.sc_device_access_mic_muted : R.drawable.sc_device_access_mic;

		setImageResource(ctrl.getViewHolder().getItemButtonSpeaker(), resSpeaker);
		setImageResource(ctrl.getViewHolder().getItemButtonMic(), resMic);
	}
	
	@Override
	public void decorateConnectionQuality(IVideoChatController ctrl,
			int qualityId) {
		int res = 0;
		Ln.d("fc_vstat", "DefaultVideoCallDecorator.decorateConnectionQuality() - %d", qualityId);
		if(ctrl.getViewHolder() != null){
			// Levels 0 to 3 each pick their own icon; any other value, including a negative one,
			// shows the level-3 icon.
			switch (qualityId) 
			{
				case 0:
					res = R.drawable.sc_icom_connection_quality0;
					break;
				case 1:
					res = R.drawable.sc_icon_connection_quality1;
					break;
				case 2:
					res = R.drawable.sc_icon_connection_quality2;
					break;
				case 3:
					res = R.drawable.sc_icon_connection_quality3;
					break;
				default:
					res = R.drawable.sc_icon_connection_quality3;
			}
			
			setImageResource(ctrl.getViewHolder().getItemImageQuality(), res);
		}		
	}

	@Override
	public void decorateCallStatistics(final IVideoChatController ctrl, final CaptureSettings sets) {
		if(sets != null && ctrl != null && ctrl.getViewHolder() != null){
			// Byte rates are divided by 1024 to give the kB figures, so 262144 becomes "256.00kB".
			final float dataRateIncomingKb = sets.getIncomingDataRate()/1024f;
			final float dataRateOutgoingKb = sets.getOutgoingDataRate()/1024f;
			final String connection = sets.getConnection().toString();
			final String fps = _formatter.format(sets.getIncomingFps()) + " / " + _formatter.format(sets.getOutgoingFps());
			final String dataRate = _formatter.format(dataRateIncomingKb) + "kB / " + _formatter.format(dataRateOutgoingKb) + "kB";
			// The lost-packet count goes through the same formatter, so 7 is shown as "7.00".
			final String lostPackts = _formatter.format(sets.getLostPackets());
			// The incoming size comes first, then the outgoing size, for example "640x480 /
			// 1280x720".
			final String resolution = "" + sets.getIncomingResolution().width + "x" + sets.getIncomingResolution().height + " / " + sets.getOutgoingResolution().width + "x" + sets.getOutgoingResolution().height;
			final String encodingTime = "" + sets.getEncodingTime() + " ms/frame";
			
			// Only the finished strings are captured, so the posted runnable never reads the
			// settings object again.
			ctrl.getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					IVideoChatViewHolder holder = ctrl.getViewHolder();
					// The holder is fetched again at run time, and text is written only while the
					// info container is visible.
					if(holder != null && SCVideoChatDecorator.isVisible(ctrl.getViewHolder().getItemContainerInfo())){					
						setText(holder.getItemTextConnection(), connection);
						setText(holder.getItemTextDataRate(), dataRate);
						setText(holder.getItemTextFPS(), fps);
						setText(holder.getItemTextLostPackets(), lostPackts);
						setText(holder.getItemTextResolution(), resolution);
						setText(holder.getItemTextEncodingTime(), encodingTime);	
					}
				}
			});
		}
	}
	

}
