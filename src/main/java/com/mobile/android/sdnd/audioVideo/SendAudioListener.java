/*
 * Callbacks for a send-audio action, with or without a string array.
 */
package com.mobile.android.sdnd.audioVideo;

public interface SendAudioListener {

	public void onSendAudioClicked();

	public void onSendAudioClicked(String[] mStringAudioArray);



}
