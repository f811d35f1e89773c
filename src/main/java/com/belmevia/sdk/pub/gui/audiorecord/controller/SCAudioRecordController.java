/*
 * Drives an audio capture screen: the record button toggles a MediaRecorder writing to a file, the
 * play button toggles a MediaPlayer over that same file, and submit hands the file name to the
 * request listener in an SCShareAudioEvent and then finishes. The flags _isRecording,
 * _isRecordFinished and _isPlayFinished, together with the player reference, are the state the
 * decorator reads on each decorate call to pick icons and visibility. Two java.util.Timer tasks
 * post to the controller's handler to refresh the elapsed-time text and, while recording, the
 * amplitude bar. setOutputFile must be called before the first record click, because recording
 * appends an extension to that name.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.reflect.audio.MediaRecorderReflect;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.time.Duration;
import com.belmevia.sdk.pub.gui.audiorecord.decorator.IAudioRecordDecorator;
import com.belmevia.sdk.pub.gui.audiorecord.decorator.SCAudioRecordDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCShareAudioEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SCAudioRecordController extends SCBaseController<IAudioRecordViewHolder> implements IAudioRecordController {
    /**
     * Default decorator; setDecorator can replace it or set it to null, and every decorate call
     * here checks for null first.
     */
    private IAudioRecordDecorator _decorator = new SCAudioRecordDecorator();
    private MediaRecorder _recorder = null;
    private MediaPlayer _player = null;
    private Timer _recordTimer;
    private Timer _playTimer;

    /**
     * Static, so this name, with any appended extension, is shared by every instance of this
     * controller.
     */
    private static String _filename = null;

    private boolean _isRecording = false;
    private boolean _isRecordFinished = false;
    private boolean _isPlayFinished = false;
    /**
     * Start time of whichever timer was started last; the play and record timers both reset and
     * read this one field.
     */
    private long _timerStartTime = 0l;
    /**
     * Elapsed recording time, updated on each record timer tick and kept after stopping so the
     * submit label can show the length of the last take.
     */
    private long _recordedDuration = 0l;

    /**
     * Holds the finished flag, file name and duration of a take.
     */
    public static class SavedState {
        boolean isRecordFinished = false;
        String filename = null;
        public long duration;
    }

    public SCAudioRecordController(View view, SCViewDescription viewDesc) {
        super(view, viewDesc);
    }

    public SCAudioRecordController(View view, SCViewDescription viewDesc, IControllerRequestListener reqListener) {
        super(view, viewDesc, reqListener);
    }


    /**
     * Applies the new decorator at once so the views match the current state.
     */
    public void setDecorator(IAudioRecordDecorator dec) {
        _decorator = dec;
        if(_decorator != null) {
            _decorator.decorate(this);
        }
    }

    @Override
    public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
        super.onCreate(activity, dispatcher);
        // If the view holder is still null, decorate returns without changing anything.
        if(_decorator != null) {
            _decorator.decorate(this);
        }
    }

    /**
     * Give the name without an extension. ".mp4" or ".amr" is appended when recording starts,
     * once, so a new take overwrites the same file.
     */
    @Override
    public void setOutputFile(String filename) {
        _filename = filename;
    }


    /**
     * Closing the screen, by submit or back, stops and releases a running recording or player and
     * its timer.
     */
    @Override
    public synchronized void onDestroy() {
        // stopRecording checks for a recorder itself; stopPlaying does not, so the player is
        // checked here.
        stopRecording();
        if (_player != null) {
            stopPlaying();
        }
        super.onDestroy();
    }

    @Override
    public boolean isRecording() {
        return _isRecording;
    }

    @Override
    public boolean isRecordFinished() {
        return _isRecordFinished;
    }

    @Override
    public boolean isPlayFinished() {
        return _isPlayFinished;
    }

    @Override
    public MediaPlayer getPlayer() {
        return _player;
    }

    @Override
    public long getRecordedDuration() {
        return _recordedDuration;
    }

    @Override
    public void onButtonRecordClick(View v) {
        Ln.d("fc_tmp", "DefaultAudioRecordMediator.onButtonRecordClick()");

        // While idle this starts a take; while recording it stops, and marks a take as finished so
        // play and submit become available.
        if (!_isRecording) {
            startRecording();
        } else {
            stopRecording();
            _isRecordFinished = true;
        }
        // Leaving recording always clears the flag; entering it sets the flag only if
        // startRecording kept a recorder. For example, if prepare() throws, _recorder is null and
        // the flag stays false.
        _isRecording = (_isRecording) ? false : (_recorder != null);

        if(_decorator != null) {
            _decorator.decorate(this);
        }
    }

    @Override
    public void onButtonPlayClick(View v) {
        Ln.d("fc_tmp", "DefaultAudioRecordMediator.onButtonPlayClick()");

        // A player that exists but has completed is not playing, so a click restarts playback from
        // the beginning.
        if (_player != null && _player.isPlaying()) {
            stopPlaying();
        } else {
            startPlaying();
        }
    }

    @Override
    public void onButtonSubmitClick(View v) {
        Ln.d("fc_tmp", "DefaultAudioRecordMediator.onButtonSubmitClick()");

        // With no listener, submit does nothing and the screen stays open.
        if (getRequestListener() != null) {
            getRequestListener().onControllerEvent(new SCShareAudioEvent(_filename));
            finish();
        }
    }


    @Override
    protected IAudioRecordViewHolder onCreateViewHolder(View v, SCViewDescription viewDesc) {
        return new SCAudioRecordViewHolder(v, viewDesc);
    }

    @Override
    protected void onBindViewHolder(IAudioRecordViewHolder vh) {
        Ln.d("fc_tmp", "DefaultAudioRecordMediator.onBindViewHolder()");
        onBindButtonRecord(vh);
        onBindButtonPlay(vh);
        onBindButtonSubmit(vh);
    }


    private void onBindButtonRecord(IAudioRecordViewHolder vh) {
        Ln.d("fc_tmp", "DefaultAudioRecordMediator.onBindButtonRecord() - %s", vh.getItemButtonRecord());

        bindClickListener(vh.getItemButtonRecord(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonRecordClick(view);
            }
        });

    }

    private void onBindButtonPlay(IAudioRecordViewHolder vh) {
        bindClickListener(vh.getItemButtonPlay(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPlayClick(view);
            }
        });
    }

    private void onBindButtonSubmit(IAudioRecordViewHolder vh) {
        bindClickListener(vh.getItemButtonSubmit(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSubmitClick(view);
            }
        });
    }



    /**
     * The completion listener is set before start() so the end of playback is caught. The finished
     * flag is cleared first, so the decorator shows the stop icon. prepare() blocks until the file
     * is ready, and an IOException is logged and the player released.
     */
    private void startPlaying() {
        // Releases any earlier player, such as one kept after its playback completed, before
        // creating a new one.
        if (_player != null) {
            _player.release();
        }
        _player = new MediaPlayer();
        try {
            _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    _isPlayFinished = true;
                    stopPlayTimer();
                    if(_decorator != null) {
                        _decorator.decorate(SCAudioRecordController.this);
                    }
                }
            });

            _isPlayFinished = false;
            // Plays _filename as it is after recording, so the extension added then is included.
            _player.setDataSource(_filename);
            _player.prepare();
            _player.start();
            startPlayTimer();
            if(_decorator != null) {
                _decorator.decorate(this);
            }
        } catch (IOException e) {
            _player.release();
            _player = null;
            Ln.e("fc_audiorecord", "prepare() failed");
        }
    }

    /**
     * Requires a non-null player; onButtonPlayClick calls this while the player is playing, and
     * onDestroy whenever there is one.
     */
    private void stopPlaying() {
        _player.release();
        _player = null;

        stopPlayTimer();
        if(_decorator != null) {
            _decorator.onDecorateButtons(this);
        }
    }


    private void startRecording() {
        // API level 10 and above records AAC in an MPEG-4 container; older levels record AMR-NB as
        // raw AMR.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            initRecorderForHighAndroid();
        } else {
            initRecorderForLowAndroid();
        }

        try {
            _recorder.prepare();
            _recorder.start();

            // Shown only after start() succeeds. On failure a toast appears and the recorder is
            // released here.
            setVisibility(getViewHolder().getItemProgressAmplitude(), View.VISIBLE);
            // The record timer starts only after recording has begun, so its first tick reads a
            // live recorder.
            startRecordTimer();
        } catch (Exception e) {
            e.printStackTrace();
            _recorder.release();
            _recorder = null;
            ToastExtra.showToast(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
            Ln.e("fc_audiorecord", "prepare() failed");
        }
    }



    /**
     * stop() throws a RuntimeException when no valid audio was captured. The exception is
     * logged and the recorder is still released.
     */
    private void stopRecording() {
        if (_recorder != null) {
            try {
                // Errors from stop() are swallowed so release, the timer stop and the view reset
                // below still run.
                _recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _recorder.release();
            _recorder = null;

            stopRecordTimer();
            // Clears the amplitude bar so the next take starts from zero.
            setProgress(getViewHolder().getItemProgressAmplitude(), 0);
            setVisibility(getViewHolder().getItemProgressAmplitude(), View.INVISIBLE);
        }
    }
    private void startPlayTimer() {
        // Cancels any earlier play timer so only one ticks at a time.
        stopPlayTimer();

        _playTimer = new Timer();

        _timerStartTime = System.currentTimeMillis();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Elapsed time counted from the last timer start; the tick runs on the
                            // handler rather than on the Timer thread.
                            long playTime = System.currentTimeMillis() - _timerStartTime;
                            Duration duration = new Duration(playTime);

                            setText(getViewHolder().getItemTextTime(), duration.format(false, false));
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        };
        // First tick at once, then one each second.
        _playTimer.schedule(task, 0l, 1000l);
    }
    private void startRecordTimer() {
        stopRecordTimer();
        _recordTimer = new Timer();
        _timerStartTime = System.currentTimeMillis();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A tick posted just before stopRecording can run after the recorder
                            // is nulled; this check skips it.
                            if(_recorder != null){
                                _recordedDuration = System.currentTimeMillis() - _timerStartTime;
                                Duration duration = new Duration(_recordedDuration);
                                setText(getViewHolder().getItemTextTime(), duration.format(false, false));

                                // Maximum amplitude sampled since the previous call, so each 200
                                // ms tick shows the peak of that interval.
                                int amp = _recorder.getMaxAmplitude();
                                setProgress(getViewHolder().getItemProgressAmplitude(), amp);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        };
        // Ticks every 200 ms, so the amplitude bar updates five times a second.
        _recordTimer.schedule(task, 0l, 200l);
    }
    private void stopRecordTimer() {
        if (_recordTimer != null) {
            _recordTimer.cancel();
        }
        // Nulled after cancel because a cancelled Timer cannot schedule again; a new one is made
        // on each start.
        _recordTimer = null;
    }
    private void stopPlayTimer() {
        if (_playTimer != null) {
            _playTimer.cancel();
        }
        _playTimer = null;
    }

    private void initRecorderForLowAndroid() {
        // Throws NullPointerException if no file name was set, before the try in startRecording. A
        // name like "memo" becomes "memo.amr" once; later takes keep that name.
        if (!_filename.endsWith(".amr"))
            _filename += ".amr";
        _recorder = new MediaRecorder();
        _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        _recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        // Source, then format, then output file and encoder; MediaRecorder requires the source and
        // format to be set before the encoder.
        _recorder.setOutputFile(_filename);
        _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    private void initRecorderForHighAndroid() {
        if (!_filename.endsWith(".mp4"))
            _filename += ".mp4";
        _recorder = new MediaRecorder();
        _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        _recorder.setOutputFile(_filename);
        _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Passes 16000 as the sampling rate through the reflect helper, after the encoder is set.
        MediaRecorderReflect.setAudioSamplingRate(_recorder, 16000);

    }
}
