/*
 * Plays a locally stored audio file in a fragment with play and pause buttons, a seek bar and a
 * duration label. newInstance puts the id, media type and path into the arguments bundle, and
 * onCreateView reads them back. It builds a player to read the clip length and shows it as mm:ss.
 * Each play click starts a fresh player and schedules a handler callback after the clip length
 * that pauses playback and swaps the buttons back. onDestroyView cancels that callback and
 * releases the player.
 */
package com.mobile.android.sdnd.audioVideo;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.android.sdnd.R;

import java.util.concurrent.TimeUnit;

public class AudioDisplay extends Fragment {

    ImageView imgPlay, imgPause;
    long minutes, seconds;
    String id, mediatype, localpath;
    SeekBar seekbar;
    TextView txt_time;

    /**
     * Values travel as fragment arguments; the keys must match the ones read in onCreateView.
     */
    public static AudioDisplay newInstance(String id, String mediatype,
                                           String localPath) {
        AudioDisplay f = new AudioDisplay();
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("mediatype", mediatype);
        b.putString("localpath", localPath);
        f.setArguments(b);
        return f;
    }

    public MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audiodisplay, container, false);

        id = getArguments().getString("id");
        mediatype = getArguments().getString("mediatype");
        localpath = getArguments().getString("localpath");

        imgPlay = (ImageView) view.findViewById(R.id.bt_play);
        imgPause = (ImageView) view.findViewById(R.id.bt_pause);
        // Only play is shown at first; pause appears once playback starts.
        imgPause.setVisibility(View.GONE);

        seekbar = (SeekBar) view.findViewById(R.id.seekBar);
        txt_time = (TextView) view.findViewById(R.id.txt_time);

        // This player only supplies the duration for the label; the first play click releases and
        // replaces it.
        mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(localpath));

        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();
        // Once oneTimeOnly is 1, the same check in the play click is skipped unless the public
        // field is reset to 0.
        if (oneTimeOnly == 0) {
            seekbar.setMax((int) finalTime);
            oneTimeOnly = 1;
        }

        txt_time.setText(String.format("%d:%d ", TimeUnit.MILLISECONDS
                        .toMinutes((long) finalTime), TimeUnit.MILLISECONDS
                        .toSeconds((long) finalTime)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes((long) finalTime))
        ));

        // Splits the duration into whole minutes and leftover seconds, e.g. 125000 ms gives 2
        // minutes and 125 - 120 = 5 seconds.
        minutes = TimeUnit.MILLISECONDS.toMinutes((long) finalTime);

        seconds = TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                .toMinutes((long) finalTime));

        // Pads each part to two digits, so 2 minutes 5 seconds shows as "02:05".
        StringBuffer timestamp = new StringBuffer();
        if (minutes > 9) {
            timestamp.append(minutes);
        } else {
            timestamp.append("0" + minutes);
        }

        timestamp.append(":");

        if (seconds > 9) {
            timestamp.append(seconds);
        } else {
            timestamp.append("0" + seconds);
        }

        txt_time.setText(timestamp);

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing and recreating the player makes every play click start from the
                // beginning, even after a pause.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer
                        .create(getActivity(), Uri.parse(localpath));
                mediaPlayer.start();

                imgPlay.setVisibility(View.GONE);

                finalTime = mediaPlayer.getDuration();
                startTime = mediaPlayer.getCurrentPosition();
                // Pausing leaves this timer in place; only another play click or onDestroyView
                // removes it.
                long_finalTime = (long) finalTime;

                // Restore the play button once the clip's duration has elapsed
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Repeats the pause click's steps.
                        mediaPlayer.pause();
                        imgPause.setEnabled(false);
                        imgPause.setVisibility(View.GONE);
                        imgPlay.setVisibility(View.VISIBLE);

                    }
                }, long_finalTime);

                if (oneTimeOnly == 0) {
                    seekbar.setMax((int) finalTime);
                    oneTimeOnly = 1;
                }

                // Progress is set once, from the position read right after start().
                seekbar.setProgress((int) startTime);
                imgPause.setVisibility(View.VISIBLE);
                imgPause.setEnabled(true);

                imgPlay.setVisibility(View.GONE);

            }
        });

        // Pausing keeps the player, and the next play click releases it.
        imgPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mediaPlayer.pause();
                imgPause.setEnabled(false);
                imgPause.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
            }
        });

        return view;

    }

    /**
     * Both times are milliseconds held as doubles and cast to int for the seek bar.
     */
    private double startTime = 0;

    private double finalTime = 0;

    public int oneTimeOnly = 0;

    long long_finalTime;

    /**
     * Shared by the play click and onDestroyView, so either can clear the pending restore.
     */
    private final Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        // Dropping the pending callback stops it from pausing a released player after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // With the field set to null, the play click's null check skips a second release.
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

}
