package com.belmevia.sdk.lib.ringback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.belmevia.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the ring back tone. Each time the track completes it is played again from the start
 * after a delay, until stop() is called.
 */
public class RingbackTonePlayer {

    private MediaPlayer player;

    private boolean playRequested = false;

    private long replayDelay;

    private final Timer timer = new Timer();

    public RingbackTonePlayer(Context context) {
        // The default pause between two runs of the tone is 2000 ms.
        this(context, 2000);
    }

    public RingbackTonePlayer(Context context, long replayDelay) {
        try {
            AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(R.raw.ringout);
            player = new MediaPlayer();
            // Looping stays off so each completion goes through CompletionReplayer, which adds the
            // replay delay before the next run.
            player.setLooping(false);
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            player.prepare();
            player.setOnCompletionListener(new CompletionReplayer());
            this.replayDelay = replayDelay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("init ringbacktoneplaye done");

    }

    /**
     * Plays the audio track from the start.
     */
    private void playFromStart() {
        if (player != null) {

            // Rewinding first makes play() restart from the beginning instead of resuming a paused
            // track.
            player.seekTo(0);

            if (!player.isPlaying()) {
                player.start();
            }
        }
    }

    /**
     * Signals that the track is to be played from start.
     */
    public void play() {
        playRequested = true;
        playFromStart();
    }

    /**
     * Signals that playing the track is no longer required.
     */
    public void stop() {
        // The player is only paused, not released, so a later play() can start it again.
        if (playRequested) {
            playRequested = false;

            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * Schedules a replay after replayDelay ms, but only while a play request is active.
     */
    private class CompletionReplayer implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer player) {

            if (playRequested) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Checked again because stop() may have been called while the delay was
                        // pending.
                        if (playRequested) {
                            playFromStart();
                        }
                    }
                }, replayDelay);
            }
        }
    }

}
