/*
 * Resolves every recorder view once in the constructor through the view description, so the
 * controller reads fields instead of searching the layout. Each view is looked up under one slot
 * index declared below.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAudioRecordViewHolder extends SCBaseViewHolder implements IAudioRecordViewHolder {

	/**
	 * Static initialisers run in declaration order, so these slots receive successive
	 * nextVdIndex() results from top to bottom.
	 */
	public static final int VD_BUTTON_RECORD = nextVdIndex();
	public static final int VD_BUTTON_PLAY = nextVdIndex();
	public static final int VD_BUTTON_SUBMIT = nextVdIndex();
	public static final int VD_TEXT_TIME = nextVdIndex();
	public static final int VD_TEXT_RECORDING = nextVdIndex();
	public static final int VD_PROGRESS_AMPLITUDE = nextVdIndex();
	public static final int VD_IMAGE_MIC = nextVdIndex();

	private final View _buttonRecord;
	private final View _buttonPlay;
	private final View _buttonSubmit;
	private final TextView _textTime;
	private final View _textRecording;
	private final ProgressBar _progressAmplitude;
	private final View _imageMic;

	/**
	 * Takes the root view to search, and the description that maps each slot index to a view in
	 * it.
	 */
	public SCAudioRecordViewHolder(View view, SCViewDescription vd) {
		super(vd);
		// Views are stored as found. The time text and amplitude bar casts throw
		// ClassCastException if the description maps those slots to other widget types.
		_buttonRecord = vd.getView(view, VD_BUTTON_RECORD);
		_buttonPlay = vd.getView(view, VD_BUTTON_PLAY);
		_buttonSubmit = vd.getView(view, VD_BUTTON_SUBMIT);
		_textTime = (TextView) vd.getView(view, VD_TEXT_TIME);
		_textRecording = vd.getView(view, VD_TEXT_RECORDING);
		_progressAmplitude = (ProgressBar) vd.getView(view, VD_PROGRESS_AMPLITUDE);
		_imageMic = vd.getView(view, VD_IMAGE_MIC);
	}

	@Override
	public View getItemButtonRecord() {
		return _buttonRecord;
	}

	@Override
	public View getItemButtonPlay() {
		return _buttonPlay;
	}

	@Override
	public View getItemButtonSubmit() {
		return _buttonSubmit;
	}

	@Override
	public TextView getItemTextTime() {
		return _textTime;
	}

	@Override
	public View getItemTextRecording() {
		return _textRecording;
	}

	@Override
	public ProgressBar getItemProgressAmplitude() {
		return _progressAmplitude;
	}

	@Override
	public View getItemImageMic() {
		return _imageMic;
	}

}
