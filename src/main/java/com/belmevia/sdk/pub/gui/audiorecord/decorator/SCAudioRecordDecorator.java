/*
 * Maps the controller's recording and playback state onto the screen's views. decorate is the full
 * refresh: it returns early without a controller or view holder, then updates the buttons, the
 * recording label and the amplitude bar. onDecorateButtons redoes only the three buttons and is
 * what the controller calls after playback stops. All views come from the controller's view holder
 * and change through the base class helpers.
 */
package com.belmevia.sdk.pub.gui.audiorecord.decorator;

import android.media.MediaPlayer;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.time.Duration;
import com.belmevia.sdk.pub.gui.audiorecord.controller.IAudioRecordController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;

public class SCAudioRecordDecorator extends SCBaseDecorator<IAudioRecordController> implements IAudioRecordDecorator {

    @Override
    public void decorate(IAudioRecordController ctrl) {
        if (ctrl == null || ctrl.getViewHolder() == null) {
            return;
        }

        onDecorateButtons(ctrl);
        onDecorateTextRecording(ctrl);
        onDecorateProgressAmplitude(ctrl);
    }

    @Override
    public void onDecorateButtons(IAudioRecordController ctrl) {
        if (ctrl == null || ctrl.getViewHolder() == null) {
            return;
        }

        onDecorateButtonRecord(ctrl);
        onDecorateButtonSubmit(ctrl);
        onDecorateButtonPlay(ctrl);
    }

    private void onDecorateButtonRecord(IAudioRecordController ctrl) {
        // Hidden while a player exists and has not completed, so a new take cannot start during
        // playback.
        if (ctrl.getPlayer() != null && !ctrl.isPlayFinished()) {
            setVisibility(ctrl.getViewHolder().getItemButtonRecord(), View.GONE);
        } else {

            setVisibility(ctrl.getViewHolder().getItemButtonRecord(), View.VISIBLE);
            Ln.d("fc_tmp", "DefaultAudioRecordDecorator.updateRecordButton() - %b / %b",
                    ctrl.isRecording(), ctrl.isRecordFinished());
            int iconResId = R.drawable.sc_std_icon_record;
            // Recording shows stop, a finished take shows replay, and otherwise record. For
            // example, after the first take stops, isRecording is false and isRecordFinished is
            // true, giving replay.
            iconResId = ctrl.isRecording() ? R.drawable.sc_std_icon_stop
                    : ctrl.isRecordFinished() ? R.drawable.sc_av_replay
                    : R.drawable.sc_std_icon_record;
            setImageResource(ctrl.getViewHolder().getItemButtonRecord(), iconResId);
        }

    }

    private void onDecorateButtonPlay(IAudioRecordController ctrl) {
        // Shown only when idle with a finished take, so there is a file to play.
        int visibilty = ctrl.isRecording() == false && ctrl.isRecordFinished() ? View.VISIBLE : View.GONE;
        setVisibility(ctrl.getViewHolder().getItemButtonPlay(), visibilty);

        // A completed player is still non-null but has isPlayFinished set, so the play icon
        // returns after playback ends.
        int resId = (ctrl.getPlayer() != null && !ctrl.isPlayFinished()) ? R.drawable.sc_av_stop :
                R.drawable.sc_av_play;
        setImageResource(ctrl.getViewHolder().getItemButtonPlay(), resId);

    }

    private void onDecorateButtonSubmit(IAudioRecordController ctrl) {
        boolean isRecording = ctrl.isRecording();
        boolean isRecFinished = ctrl.isRecordFinished();
        MediaPlayer player = ctrl.getPlayer();

        // Same condition as the play button: idle with a finished take.
        boolean isVisible = !isRecording && isRecFinished;
        if (player != null && player.isPlaying()) {
            // playback state does not change the submit visibility
        }

        int visSubmit = !isVisible ? View.GONE : View.VISIBLE;
        // The mic image is shown exactly when submit is hidden.
        int visMic = isVisible ? View.GONE : View.VISIBLE;

        // The label gets the last take's length appended, as the submit string followed by the
        // duration in parentheses.
        String text = ctrl.getContext().getString(R.string.sc_std_btn_submit);
        text += " ("
                + new Duration(ctrl.getRecordedDuration()).toString()
                + ")";


        View btn = ctrl.getViewHolder().getItemButtonSubmit();
        setVisibility(btn, visSubmit);
        setText(btn, text);
        setVisibility(ctrl.getViewHolder().getItemImageMic(), visMic);

    }
    private void onDecorateTextRecording(IAudioRecordController ctrl) {
        // Passes the recording flag straight through, so the label follows the recording state.
        setVisibility(ctrl.getViewHolder().getItemTextRecording(),
                ctrl.isRecording());
    }


    private void onDecorateProgressAmplitude(IAudioRecordController ctrl) {
        setVisibility(ctrl.getViewHolder().getItemProgressAmplitude(),
                ctrl.isRecording());
    }


}
