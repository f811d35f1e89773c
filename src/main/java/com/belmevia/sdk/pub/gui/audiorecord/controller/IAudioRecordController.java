/*
 * Contract of the audio recording screen: record to a set output file, play it back and submit it.
 * It adds queries for recording and playback state, and the three button click handlers.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.media.MediaPlayer;
import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IAudioRecordController extends IController<IAudioRecordViewHolder> {
	void setOutputFile(String filename);
	boolean isRecording();
	boolean isRecordFinished();
	boolean isPlayFinished();
	MediaPlayer getPlayer();
	long getRecordedDuration();
	void onButtonRecordClick(View v);
	void onButtonPlayClick(View v);
	void onButtonSubmitClick(View v);
}
