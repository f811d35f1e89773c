/*
 * Declares a controller for an incoming-call screen that holds the call data, handles reject,
 * take-audio and take-video clicks, and redraws its view through onDecorate.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCCallInData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;

public interface IIncomingCallController extends IPictureController<IIncomingCallViewHolder>{
	public abstract void setData(SCCallInData data);
	
	public abstract SCCallInData getData() ;

	public abstract void onButtonRejectClick(View v);


	public abstract void onButtonTakeAudioClick(View v);


	public abstract void onButtonTakeVideoClick(View v);

	public abstract void onDecorate();

}
