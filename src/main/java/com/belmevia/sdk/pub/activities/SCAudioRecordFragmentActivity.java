/*
 * Hosts the audio recording fragment, built from the layout id and output path intent extras, and
 * hands a ShareAudio controller event back to the caller as the activity result; every other event
 * goes to the parent handling.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCAudioRecordFragment;
import com.belmevia.sdk.pub.gui.audiorecord.controller.IAudioRecordController;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCShareAudioEvent;

public class SCAudioRecordFragmentActivity extends SCControlledFragmentActivity<IAudioRecordController> implements SCAudioRecordFragment.Callbacks {

    @Override
    protected Fragment onCreateFragment() {
        Bundle extras = getIntent().getExtras();
        // outputPath is null when the extra is missing and is passed on as is.
        final String outputPath = extras.getString("com.belmevia.sdk.audio_record_output_path");
        return SCAudioRecordFragment.create(getIntent().getExtras().getInt("com.belmevia.sdk.layout"),
                outputPath);
    }

    @Override
    public void onControllerEvent(SCBaseControllerEvent event){
        Ln.d("fc_tmp", "AudioRecordActivity.onMediatorEvent() - %s", event.getEventType());
        switch (event.getEventType()) {
            case ShareAudio:
                onShareAudioEvent((SCShareAudioEvent) event);
                break;
            default:
                super.onControllerEvent(event);
        }
    }

    /**
     * Only sets the result intent, with the event under fc_extra_data_controller_event; it does
     * not finish, so the caller receives it once the activity closes.
     */
    private void onShareAudioEvent(SCShareAudioEvent event) {
        Intent controllerEvent = new Intent();
        controllerEvent.putExtra("fc_extra_data_controller_event", event);
        setResult(RESULT_OK,controllerEvent);
    }
}
