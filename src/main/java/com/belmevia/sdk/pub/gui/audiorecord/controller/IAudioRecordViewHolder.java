/*
 * View holder exposing the recorder's three buttons, and its time, recording, amplitude and
 * microphone views.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IAudioRecordViewHolder extends IViewHolder {
	View getItemButtonRecord();
	View getItemButtonPlay();
	View getItemButtonSubmit();
	TextView getItemTextTime();
	View getItemTextRecording();
	ProgressBar getItemProgressAmplitude();
	View getItemImageMic();
}
